/*
 * Keeps an in-memory map from key to entry that mirrors the PublicCache table. init loads every
 * stored row once; reads are served from the map alone, and each write or removal updates the map
 * and then the database. init must run before getInstance, which otherwise returns null.
 */
package com.drararia.custom_library.publiccache;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicCacheManager{
    private Context mContext;
    private static PublicCacheManager instance;

    public static synchronized PublicCacheManager init(Context context) {
        if (instance == null) {
            instance = new PublicCacheManager(context);
        }
        return instance;
    }

    public static synchronized PublicCacheManager getInstance() {
        return instance;
    }

    /**
     * 初始化
     */
    private PublicCacheManager(Context context){
        mContext = context;
        publicCaches = new HashMap<>();
        dbUtils = DBUtils.getInstance(context);
        initCache();
    }

    private Map<String , PublicCache> publicCaches;
    private DBUtils dbUtils;

    /**
     * 初始化公共缓存
     */
    private void initCache() {
        // findAll returns null for an empty table, hence the null check; a later row with a
        // duplicate key overwrites an earlier one in the map.
        List<PublicCache> oldCache = dbUtils.findAll(PublicCache.class);
        if (null != oldCache && oldCache.size() > 0){
            for (PublicCache cache : oldCache) {
                publicCaches.put(cache.key, cache);
            }
        }
    }

    /**
     * 缓存数据
     * @param key 键值key
     * @param obj 要缓存的obj
     */
    public void putCache(String key, Object obj){
        PublicCache cache = new PublicCache();
        cache.key = key;
        cache.publicObj = obj;
        // An existing key is deleted from the table first because saveOrUpdate always inserts a
        // new row. The returned row id is not copied back, so id stays 0 on the entry in memory.
        if (publicCaches.containsKey(key)){
            dbUtils.delete(cache);
        }
        publicCaches.put(key, cache);
        dbUtils.saveOrUpdate(cache);
    }

    /**
     * 获取键值key的缓存
     * @param key 键值key
     * @return PublicCache 返回null表示没有找到此缓存
     */
    public PublicCache getCache(String key) {
        return publicCaches.get(key);
    }

    /**
     * 删除键值key的缓存
     * @param key 键值key
     */
    public void removeCache(String key){
        // A throwaway entry carries only the key that DBUtils.delete matches on.
        PublicCache cache = new PublicCache();
        cache.key = key;
        publicCaches.remove(key);
        dbUtils.delete(cache);
    }

    /**
     * 删除所有缓存
     */
    public void removeAllCache(){
        publicCaches.clear();
        dbUtils.deleteAll();
    }
}
