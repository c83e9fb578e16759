/*
 * SQLiteOpenHelper for the drararia_analytics database that builds one table per class in
 * TABLE_NAMES from its annotations and offers generic insert, update, find and delete. Each
 * operation opens the database, runs one statement or query, closes it in a finally block, and on
 * error logs and returns a sentinel rather than throwing: -1 for insert and update, null for find,
 * false for delete.
 */
package com.drararia.analytics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.drararia.analytics.bean.ErrorReport;
import com.drararia.analytics.bean.ReportEvent;
import com.drararia.analytics.utils.LogUtil;
import com.drararia.push.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

class DbHelper extends SQLiteOpenHelper {

    private static String TAG = "DbHelper";
    private static final String DB_NAME = "drararia_analytics";
    /**
     * Raising this makes existing installs run onUpgrade, which drops every table listed below and
     * so discards all stored rows.
     */
    private static final int DB_VERSION = 6;
    //数据库表
    public static final Class[] TABLE_NAMES = new Class[]{ReportEvent.class, ErrorReport.class, AppInfo.class};

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class clz : TABLE_NAMES) {
            String sql = DBUtils.makeCreateTableSql(clz);
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ignores the version numbers: all tables are dropped before any is recreated from the
        // current field layout.
        for (Class clz : TABLE_NAMES) {
            String tableName = DBUtils.getTableName(clz);
            if (!TextUtils.isEmpty(tableName))
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }

        for (Class clz : TABLE_NAMES) {
            String sql = DBUtils.makeCreateTableSql(clz);
            db.execSQL(sql);
        }
    }

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * where is a column name spliced into the SQL and key its bound value; when where is
     * non-empty, the first row whose column equals key is deleted before the insert, so the call
     * acts as a replace keyed on that column. Returns the new row id, or -1.
     */
    public long insert(String tableName, ContentValues values, String where, String key) {
        SQLiteDatabase db = null;
        long id = -1;
        try {
            db = getWritableDatabase();
            if (!TextUtils.isEmpty(where)) {
                String sql = "select *from " + tableName + " where " + where + "=?";
                // A null key is bound as the text null through String.valueOf.
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(key)});
                if (cursor.moveToNext()) {
                    int primaryId = cursor.getInt(cursor.getColumnIndex("_id"));
                    if (primaryId > 0)
                        db.delete(tableName, "_id=?", new String[]{"" + primaryId});
                }
                cursor.close();
            }
            id = db.insert(tableName, null, values);
        } catch (Exception e) {
            LogUtil.logE(TAG, " ERROR : insert->" + tableName + e.getMessage());
        } finally {
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
            }
        }
        return id;
    }

    /**
     * Returns the number of rows changed, 0 when none match, or -1 on error.
     */
    public long update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        long id = -1;
        try {
            db = getWritableDatabase();
            id = db.update(tableName, values, whereClause, whereArgs);
        } catch (Exception e) {
            LogUtil.logE(TAG, " ERROR : update->" + tableName + " : " + e.getMessage());
        } finally {
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
            }
        }
        return id;
    }

    /**
     * Returns null, not an empty list, when no row matches or the query fails, so callers must
     * check for null; entries are null where makeObject failed.
     */
    public List find(String tableName, String[] columns, String selection,
                     String[] selectionArgs,
                     String groupBy, String having, String orderBy, Class clz) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List list = null;
        try {
            db = getReadableDatabase();
            cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
            while (cursor.moveToNext()) {
                if (list == null)
                    list = new ArrayList(cursor.getCount());

                list.add(DBUtils.makeObject(cursor, clz));
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, " ERROR : find->" + tableName + " : " + e.getMessage());
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
            }
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * True only says no exception occurred; it does not report how many rows were removed.
     */
    public boolean delete(String tableName, String whereClause, String[] whereArgs) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.delete(tableName, whereClause, whereArgs);
            result = true;
        } catch (Exception e) {
            LogUtil.logE(TAG, " ERROR : delete->" + tableName + " : " + e.getMessage());
        } finally {
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
            }
        }

        return result;
    }
}
