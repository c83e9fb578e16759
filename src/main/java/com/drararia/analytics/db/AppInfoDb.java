/*
 * Lazily created singleton giving synchronized access to the AppInfo table through its own
 * DbHelper, which opens and closes the database on every call. Inserts replace any row with the
 * same packageName, and lookups turn rows back into objects of the class passed in.
 */
package com.drararia.analytics.db;

import android.content.ContentValues;
import android.content.Context;

import com.drararia.push.bean.AppInfo;

import java.util.List;

public class AppInfoDb extends DBUtils {

    private static AppInfoDb instance;
    private static DbHelper dbHelper;

    /**
     * The Context from the first call is kept and later contexts are ignored.
     */
    public synchronized static AppInfoDb getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfoDb(context);
        }
        return instance;
    }

    private AppInfoDb(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * Returns the new _id or -1; an earlier row with this packageName is deleted first, so the
     * stored row gets a fresh _id.
     */
    public synchronized long insertAppinfo(AppInfo appInfo) {
        ContentValues cv = makeContentValues(appInfo);
        return dbHelper.insert(getTableName(AppInfo.class), cv, "packageName", appInfo.packageName);
    }

    /**
     * Matches only rows where both state and packageName equal the given values; returns null when
     * none do.
     */
    public synchronized List findAppInfoByPackageOrState(int state, Class clz, String packageName) {
        return dbHelper.find(getTableName(clz), null, "state=? AND packageName=?", new String[]{"" + state, packageName}, null, null, null, clz);
    }

    public synchronized List findAppInfo(String selection, String[] selectionArgs, Class clz) {
        return dbHelper.find(getTableName(clz), null, selection, selectionArgs, null, null, null, clz);
    }

    public synchronized boolean deleteById(long id, Class clz) {
        // True means the delete ran without error, even when no row had this id.
        return dbHelper.delete(getTableName(clz), "_id=?", new String[]{"" + id});
    }

    public synchronized long updateById(AppInfo appInfo) {
        ContentValues cv = makeContentValues(appInfo);
        return dbHelper.update(getTableName(AppInfo.class), cv, "_id=?", new String[]{"" + appInfo.id});
    }

    public synchronized boolean deleteByState(int state, Class clz) {
        return dbHelper.delete(getTableName(clz), "state=?", new String[]{"" + state});
    }
}
