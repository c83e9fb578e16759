/*
 * Owns the SQLite database file and runs each insert, update, query and delete on a connection
 * that is opened for that one call and closed in finally. Table schemas come from
 * DBUtils.makeCreateTableSql for each class in TABLE_NAMES, both on first creation and after a
 * version change. Query rows are turned into objects through DBUtils.makeObject. Errors are logged
 * and reported as the results -1, null or false rather than thrown.
 */
package com.drararia.custom_library.publiccache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.drararia.custom_library.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

class DbHelper extends SQLiteOpenHelper {
    // 数据库版本号
    private static final int DB_VERSION = 6;
    // 数据库名称
    private static final String DB_NAME = "drararia_cache";

    private static String TAG = "DbHelper";

    /**
     * 数据库中包含的表
     */
    public static final Class[] TABLE_NAMES = new Class[] { PublicCache.class };

    /**
     * The database is not opened here; SQLiteOpenHelper opens it on the first getWritableDatabase
     * or getReadableDatabase call, running onCreate or onUpgrade as needed.
     */
    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 初始化创建表
        for (Class claz : TABLE_NAMES) {
            // Runs one CREATE TABLE IF NOT EXISTS statement per listed class, built from its
            // Column fields.
            db.execSQL(DBUtils.makeCreateTableSql(claz));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all cached rows: each table is dropped and rebuilt from the
        // current field layout, with no migration of data.
        for (Class claz : TABLE_NAMES){
            String tableName = DBUtils.getTableName(claz);
            if (!TextUtils.isEmpty(tableName)){
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
        }
        // 创建新表
        for (Class claz : TABLE_NAMES) {
            db.execSQL(DBUtils.makeCreateTableSql(claz));
        }
    }

    /**
     * 添加数据 返回id
     */
    public long insert(String tableName, ContentValues cv) {
        // Stays -1 if getWritableDatabase throws; SQLiteDatabase.insert also returns -1 when the
        // insert fails.
        long result = -1;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            result = db.insert(tableName, null, cv);
        } catch (Exception e) {
            LogUtil.e(" ERROR : insert->" + tableName + e.getMessage());
        } finally {
            try {
                // Closing after each call means every operation reopens the database; errors
                // raised while closing are ignored.
                if (db != null)
                    db.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 更新数据
     */
    public long update(String tableName, ContentValues cv, String where, String[] whereArg) {
        long result = -1;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            // Holds the number of rows changed, or stays -1 on error.
            result = db.update(tableName, cv, where, whereArg);
        } catch (Exception e) {
            LogUtil.e(" ERROR : update->" + tableName + " : " + e.getMessage());
        } finally {
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
            }
        }
        return result;

    }

    /**
     * 查询数据
     *
     * @param claz 要查询的类型
     */
    public List find(String table, String[] columns, String selection, String[] selectionArgs,
                     String groupBy, String having, String orderBy, Class claz) {
        List list = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            while (cursor.moveToNext()) {
                // The list stays null until the first row arrives, so an empty result and a failed
                // query both return null. It is then sized from the cursor's row count so it need
                // not grow.
                if (null == list)
                    list = new ArrayList(cursor.getCount());

                // A row whose object cannot be built adds a null entry, since makeObject returns
                // null instead of throwing.
                list.add(DBUtils.makeObject(cursor, claz));
            }
        } catch (Exception e) {
            LogUtil.e(" ERROR : find->" + table + " : " + e.getMessage());
        } finally {
            try {
                // The cursor is closed before the database it came from.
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
     * 删除数据
     */
    public boolean delete(String tableName, String where, String[] whereArg) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            // The count of deleted rows is dropped, so true only means no exception was thrown,
            // not that a row was removed.
            db.delete(tableName, where, whereArg);
            return true;
        }catch (Exception e){
            LogUtil.e(" ERROR : delete->" + tableName + " : " + e.getMessage());
        }finally {
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
            }
        }
        return false;
    }
}
