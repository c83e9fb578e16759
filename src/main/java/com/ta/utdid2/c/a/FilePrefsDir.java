/*
 * Opens named FilePrefs stores as name.pref files in one folder and caches each by name.
 */
package com.ta.utdid2.c.a;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个文件夹中按名字存放的偏好文件（名字.pref），同名只打开一次。
 */
public class FilePrefsDir {
    private String dir;
    private Map<String, FilePrefs> stores = new HashMap<>();

    public FilePrefsDir(String dirAbsolutePath) {
        this.dir = dirAbsolutePath;
    }

    /**
     * @param mode 未使用
     */
    public synchronized FilePrefs open(String name, int mode) {
        FilePrefs store = stores.get(name);
        // Later opens of a name return the same instance, so all callers share its map and lock;
        // the mode argument plays no part.
        if (store == null) {
            store = new FilePrefs(new File(dir, name + ".pref"));
            stores.put(name, store);
        }
        return store;
    }
}
