package com.ta.utdid2.c.a;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个文件夹中按名字存放的偏好文件（名字.pref），同名只打开一次。
 */
public class d {
    private String dir;
    private Map<String, b> stores = new HashMap<>();

    public d(String dirAbsolutePath) {
        this.dir = dirAbsolutePath;
    }

    /**
     * @param mode 未使用
     */
    public synchronized b a(String name, int mode) {
        b store = stores.get(name);
        if (store == null) {
            store = new b(new File(dir, name + ".pref"));
            stores.put(name, store);
        }
        return store;
    }
}
