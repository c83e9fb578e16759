/*
 * Keeps a String-keyed map of values in one file through Java serialization. The constructor loads
 * the map if the file exists, and the getters read from memory. An Editor collects puts, removals
 * and a clear until commit hands them to write, which applies them to the map and rewrites the
 * whole file. Reads and write lock the FilePrefs, while each Editor locks only itself.
 */
package com.ta.utdid2.c.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 存在一个文件中的偏好（String、int、long、float、boolean），由 FilePrefsDir 打开，用编辑器 Editor 修改。
 */
public class FilePrefs {
    private final File file;
    private Map<String, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    FilePrefs(File file) {
        this.file = file;
        if (file.exists()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                // A failed or corrupt read is logged and leaves the map empty, so the store starts
                // fresh.
                values = (Map<String, Object>) in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null)
                        in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public synchronized long getLong(String key, long defValue) {
        Object v = values.get(key);
        // Only values stored as Long are returned: after putInt("n", 5), getLong("n", 0) gives 0.
        return v instanceof Long ? (Long) v : defValue;
    }

    public synchronized String getString(String key, String defValue) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : defValue;
    }

    public synchronized Map<String, ?> getAll() {
        return new HashMap<>(values);
    }

    /**
     * @return 新的编辑器
     */
    public Editor edit() {
        return new Editor();
    }

    /**
     * @return 文件是否还在（不在时由调用方重新提交写出）
     */
    public boolean fileExists() {
        return file.exists();
    }

    private synchronized boolean write(boolean clear, Map<String, Object> modified, Set<String> removed) {
        // The order is clear first, then removals, then puts, so values put after a clear on the
        // same editor survive.
        if (clear)
            values.clear();
        for (String key : removed)
            values.remove(key);
        // The map changes before the file is written, so if the write fails, memory keeps the
        // changes but the file does not.
        values.putAll(modified);
        ObjectOutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(new HashMap<>(values));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 编辑器：先记下修改，commit 时写入；提交后可以继续使用。
     */
    public class Editor {
        private boolean clear = false;
        private Map<String, Object> modified = new HashMap<>();
        private Set<String> removed = new HashSet<>();

        public synchronized Editor putString(String key, String value) {
            return put(key, value);
        }

        public synchronized Editor putInt(String key, int value) {
            return put(key, value);
        }

        public synchronized Editor putLong(String key, long value) {
            return put(key, value);
        }

        public synchronized Editor putFloat(String key, float value) {
            return put(key, value);
        }

        public synchronized Editor putBoolean(String key, boolean value) {
            return put(key, value);
        }

        /**
         * 删除 key
         */
        public synchronized Editor remove(String key) {
            // Cancels any pending put for this key so that the removal wins.
            modified.remove(key);
            removed.add(key);
            return this;
        }

        /**
         * 清空全部
         */
        public synchronized Editor clear() {
            // Pending changes made before clear are dropped, but puts after it still apply: put a,
            // clear, put b, then commit leaves only b.
            clear = true;
            modified.clear();
            removed.clear();
            return this;
        }

        public synchronized boolean commit() {
            // The pending state resets even when the write fails, so the editor starts empty
            // either way.
            boolean result = write(clear, modified, removed);
            clear = false;
            modified = new HashMap<>();
            removed = new HashSet<>();
            return result;
        }

        private Editor put(String key, Object value) {
            // A later put cancels an earlier removal of the same key.
            removed.remove(key);
            modified.put(key, value);
            return this;
        }
    }
}
