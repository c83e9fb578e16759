/*
 * Central static helpers for storage: a lazily built xUtils database handle, folders for
 * downloads, text and the image cache, and string reads and writes in the drararia_config
 * SharedPreferences file. Each folder helper uses a folder under external storage when it is
 * mounted, otherwise an app-private directory, and creates the folder if it is absent. Only the
 * database handle and the download folder are cached in static fields. The text and icon folders
 * are recomputed on every call.
 */
package com.drararia.reader.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.db.DbManagerImpl;

/**
 * 配置信息
 *
 */
public class ConfigByDrararia {

    /** 配置文件存储key **/
    //设备推送 key
    public static final String DEVICE_TONKEN_KEY = "deviceToken";
    //保存配置信息
    public static final String CONFIGNAME = "drararia_config";
    //保存安装包版本信息
    public static final String PRE_PACKAGES = "pre_packages";

    /** 本地需要的文件夹名称**/
    public static final String mMainfoldName = "drararia.reader";  //主文件夹
    /**
     * These folder names are joined under drararia.reader for both the external root and the
     * private root.
     */
    public static final String mIconFoldName = "icon";  //图片下载的缓存文件夹
    public static final String mDownFoldName = "downApk";  //下载apk或者是svga的文件夹
    public static final String mTextFoldName = "text";  //text下载的文件夹

	/** 需要使用到的常量标识 **/
    //每隔一个小时检查更新一次
    public static long CHECK_TIME_INV = 60*60*1000;
    //监听器刷新时间
    public static long LISTENER_TIME = 3000;

    private static DbManager mDb; //数据库操作类
    /**
     * The first call fixes the directory, the name and version 7. Later calls return the cached
     * handle and ignore ctx.
     */
    public static DbManager getDbManager(Context ctx) {
        if (mDb == null) {
            DbManager.DaoConfig mDbConfig = new DbManager.DaoConfig()
                    .setDbDir(ctx.getDir("drararia", Context.MODE_PRIVATE))
                    .setDbName("drararia_reader")
                    .setDbVersion(7);
            mDb = DbManagerImpl.getInstance(mDbConfig);
        }
        return mDb;
    }

    /**
     * 获取下载的apk或者是svga文件
     */
    private static File mDownPath;
    /**
     * The storage state is checked only on the first call. The path chosen then, e.g.
     * drararia.reader/downApk under external storage, is kept even if storage later mounts or
     * unmounts.
     */
    public static synchronized File getDownPath(Context ctx) {
        if (mDownPath == null) {
            //获取apk的下载目录
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                mDownPath = new File(Environment.getExternalStorageDirectory(),
                        ConfigByDrararia.mMainfoldName + File.separator + ConfigByDrararia.mDownFoldName);
            } else {
                mDownPath = new File(ctx.getDir(ConfigByDrararia.mMainfoldName, Context.MODE_PRIVATE),
                        ConfigByDrararia.mDownFoldName);
            }
            if(!mDownPath.exists()) {
                mDownPath.mkdirs();
            }
        }
        return mDownPath;
    }

    /**
     * 获取下载的txt目录
     */
    public static File getTextDownPath(Context ctx, String name) {
        // name becomes its own subfolder, e.g. name "12" gives drararia.reader/text/12, and that
        // folder itself is created.
        File mTextDownPath;
        //获取txt的下载目录
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mTextDownPath = new File(Environment.getExternalStorageDirectory(),
                    ConfigByDrararia.mMainfoldName + File.separator + ConfigByDrararia.mTextFoldName + File.separator + name);
        } else {
            mTextDownPath = new File(ctx.getDir(ConfigByDrararia.mMainfoldName, Context.MODE_PRIVATE),
                    File.separator + ConfigByDrararia.mTextFoldName + File.separator + name);
        }
        if(!mTextDownPath.exists()) {
            mTextDownPath.mkdirs();
        }
        return mTextDownPath;
    }

    /**
     * 获取下载的图片缓存文件
     */
    public static File getIconCacheFile(Context ctx) {
        File iconCacheFile;
        //获取缓存路径
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            iconCacheFile = new File(Environment.getExternalStorageDirectory(),
                    ConfigByDrararia.mMainfoldName + File.separator + ConfigByDrararia.mIconFoldName);
        } else {
            // Context.getDir creates the private parent on demand, and Android names it with an
            // app_ prefix.
            iconCacheFile = new File(ctx.getDir(ConfigByDrararia.mMainfoldName, Context.MODE_PRIVATE),
                    ConfigByDrararia.mIconFoldName);
        }
        //如果没有创建，则创建文件夹
        if(!iconCacheFile.exists()) {
            iconCacheFile.mkdirs();
        }

        return iconCacheFile;
    }

    /**
     * 从配置文件中获取
     */
    public static String getByPreferences(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences(CONFIGNAME, Context.MODE_PRIVATE);
        // Returns an empty string when the key has never been saved.
        return sp.getString(key, "");
    }

    public static boolean saveByPreferences(Context ctx,String key, String value) {
        SharedPreferences sp = ctx.getSharedPreferences(CONFIGNAME, Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether the write succeeded.
        return sp.edit().putString(key, value).commit();
    }

}
