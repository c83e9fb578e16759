/*
 * Collects the push module's constants: the service base URL and the app-detail endpoint, timing
 * intervals, and folder and preference names. It also resolves storage folders and offers simple
 * string preferences. Both folder helpers use a "drararia" folder on external storage when it is
 * mounted, and otherwise an app-private directory, creating the folder when it is missing.
 */
package com.drararia.push.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class ConfigByDrararia {
    //网络配置
    public static final int MAX_ERROR_COUNT = 5;
    public static final String MAINURL = "http://push-service.example:8089/imSdk/restfulApi/";
    /**
     * Endpoint that DataManager.getAppinfoForServer posts app ids to.
     */
    public static final String APPDETAIL = MAINURL + "appDetail";
    public static final String PRE_PACKAGES = "pre_packages";

    //检查应用更新时间间隔
    public static long CHECK_TIME_INV = 1000 * 60 * 60 ;
    //监听下载,读取下载进度频率
    public static long LISTENER_TIME = 1000 * 3;

    public static final String mMainfoldName = "drararia";
    public static final String mDownFoldName = "downApk";
    public static final String mIconFoldName = "icon";
    private static File mDownPath;
    public static final String CONFIGNAME = "drararia_config";
    public static final String DEVICE_TONKEN_KEY = "deviceToken";

    /**
     * Resolved once and cached. A later change in whether external storage is mounted does not
     * move the folder after the first call. The method is synchronized so concurrent first calls
     * build only one File.
     */
    public static synchronized File getDownPath(Context context) {
        if(mDownPath == null) {
            if(Environment.getExternalStorageState().
                    equals(Environment.MEDIA_MOUNTED)){
                mDownPath  = new File(Environment.getExternalStorageDirectory(),
                        mMainfoldName + "/" + mDownFoldName);
            }else{
                mDownPath = new File(context.getDir(
                        mMainfoldName,Context.MODE_PRIVATE)
                        ,mDownFoldName);
            }
            if(!mDownPath.exists()) mDownPath.mkdirs();
        }
        return mDownPath;
    }

    /**
     * Unlike getDownPath, this is not cached: it checks the storage state and runs mkdirs on every
     * call.
     */
    public static File getIconCacheFile(Context context){
        File mIconPath;
        if(Environment.getExternalStorageState().
                equals(Environment.MEDIA_MOUNTED)){
            mIconPath  = new File(Environment.getExternalStorageDirectory(),
                    mMainfoldName + "/" + mIconFoldName);
        }else{
            mIconPath = new File(context.getDir(
                    mMainfoldName,Context.MODE_PRIVATE)
                    ,mIconFoldName);
        }
        if(!mIconPath.exists()) mIconPath.mkdirs();
        return mIconPath;
    }

    public static String getByPreferences(Context context, String key){
        SharedPreferences sp = context.
                getSharedPreferences(CONFIGNAME, Context.MODE_PRIVATE);
        // A key that was never saved comes back as "", not null.
        return sp.getString(key,"");
    }

    public static boolean saveByPreferences(Context context, String key, String value){
        SharedPreferences  sp = context.getSharedPreferences(CONFIGNAME,Context.MODE_PRIVATE);
        // commit writes synchronously and reports whether the write succeeded.
        return sp.edit().putString(key, value).commit();
    }
}
