/*
 * Maps annotated bean classes to SQLite rows by reflection and passes the results to DbHelper.
 * Fields with a Column annotation are read into ContentValues for writes, set back from a Cursor
 * for reads, and turned into column definitions for CREATE TABLE; all three dispatch on the
 * field's simple type name. Map and Object fields are stored as Java-serialized BLOBs. The Table
 * annotation supplies the table name, and the first getInstance call creates the one DbHelper,
 * which is kept in a static field.
 */
package com.drararia.custom_library.publiccache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.drararia.custom_library.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.List;

public class DBUtils {
    private static DBUtils instance;
    /**
     * Set once by the private constructor; the static helpers such as makeObject and
     * makeCreateTableSql do not use it.
     */
    private static DbHelper dbHelper;
    /**
     * Lazily creates the singleton under the class lock; the Context from the first call is the
     * one handed to DbHelper, and later arguments are ignored.
     */
    public static synchronized DBUtils getInstance(Context mContext) {
        if (instance == null) {
            instance = new DBUtils(mContext);
        }
        return instance;
    }

    private DBUtils(Context mContext){
        dbHelper = new DbHelper(mContext);
    }


    /**
     * 添加数据
     * @return id
     */
    public long saveOrUpdate(PublicCache cache){
        // Always an insert, never an update: makeContentValues skips the id field, so SQLite
        // assigns a new _id, and DbHelper.insert returns that row id or -1. Callers wanting
        // replace behaviour delete by key first, as PublicCacheManager.putCache does.
        return dbHelper.insert(getTableName(PublicCache.class), makeContentValues(cache));
    }

    /**
     * 查询表中所有数据
     *  @param claz 指定查询类型
     */
    public <T> List<T> findAll(Class<T> claz) {
        // Reads every row of the PublicCache table with no filter or ordering, whatever claz is;
        // claz only decides which class makeObject instantiates for each row. Returns null, not an
        // empty list, when the table is empty or the query fails.
        return dbHelper.find(getTableName(PublicCache.class),  null, null, null, null, null, null, claz);
    }

    /**
     * 删除数据
     */
    public boolean delete(PublicCache cache){

        // Matches rows by key alone, so every row with that key is removed; the key is bound as an
        // argument rather than put into the SQL text. True means the statement ran, even if no row
        // matched.
        return dbHelper.delete(getTableName(PublicCache.class),  "key=?", new String[]{cache.key});
    }

    /**
     * 删除所有数据
     */
    public boolean deleteAll(){

        // An empty where clause with no arguments deletes every row of the table.
        return dbHelper.delete(getTableName(PublicCache.class),  "", new String[]{});
    }

    /**
     * 打包ContentValues
     */
    private ContentValues makeContentValues(Object bean) {
        ContentValues cv = new ContentValues();
        try {
            // Only fields declared on the bean's own class are seen; inherited fields are not.
            Field[] fields = bean.getClass().getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }

                // The id is left out so that SQLite fills the _id INTEGER PRIMARY KEY column.
                if (column.isId()) {
                    continue;
                }

                String name = column.name();
                // Dispatch is on the simple type name; a field whose type is not listed below, for
                // example Integer, gets no value, so its column stays NULL on insert.
                String type = field.getType().getSimpleName();
                // int stands outside the else-if chain below, but no later branch also matches
                // int, so each field is still stored only once.
                if (type.equals("int")) {
                    cv.put(name, field.getInt(bean));
                }

                if (type.equals("long")) {
                    cv.put(name, field.getLong(bean));
                } else if (type.equals("String")) {
                    cv.put(name, (String) field.get(bean));
                } else if (type.equals("boolean")) {
                    cv.put(name, field.getBoolean(bean));
                } else if (type.equals("double")) {
                    cv.put(name, field.getDouble(bean));
                } else if (type.equals("float")) {
                    cv.put(name, field.getFloat(bean));
                } else if (type.equals("byte")) {
                    cv.put(name, field.getByte(bean));
                } else if (type.equals("byte[]")) {
                    cv.put(name, (byte[]) field.get(bean));
                } else if (type.equals("Map")) {
                    cv.put(name, objectToByte(field.get(bean)));
                } else if (type.equals("Object")) {
                    cv.put(name, objectToByte(field.get(bean)));
                }
            }
        } catch (IllegalArgumentException e) {
            // A reflection failure ends the loop early, and the values gathered before it are
            // still returned and inserted.
            LogUtil.e("makeContentValues:" + e.getMessage());
        } catch (IllegalAccessException e) {
            LogUtil.e("makeContentValues:" + e.getMessage());
        }
        return cv;
    }

    /**
     * 打包bean
     * @param cursor
     *            游标对象
     * @param clz
     *            实体对象的类名
     */
    public static Object makeObject(Cursor cursor, Class clz) {
        try {
            // newInstance needs an accessible no-argument constructor; otherwise the exception is
            // caught below and null is returned for this row.
            Object obj = clz.newInstance();
            Field[] fields = clz.getDeclaredFields();

            for (Field field : fields) {
                field.setAccessible(true);

                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }

                if (column.isId()) {
                    // The id column is always named _id in the table, whatever Column.name says,
                    // and setLong requires the id field to be a long.
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    field.setLong(obj, id);
                    continue;
                }

                // Columns are looked up by the Java field name, while makeContentValues and
                // makeCreateTableSql use Column.name; for PublicCache the two are the same (key,
                // publicObj).
                String name = field.getName();
                String type = field.getType().getSimpleName();
                int index = cursor.getColumnIndex(name);

                if (type.equals("int")) {
                    field.setInt(obj, cursor.getInt(index));
                }

                if (type.equals("long")) {
                    field.setLong(obj, cursor.getLong(index));
                } else if (type.equals("String")) {
                    field.set(obj, cursor.getString(index));
                } else if (type.equals("boolean")) {
                    // ContentValues stores booleans as 0 or 1, so any non-zero value reads back as
                    // true.
                    field.setBoolean(obj, cursor.getInt(index) == 0 ? false : true);
                } else if (type.equals("double")) {
                    field.setDouble(obj, cursor.getDouble(index));
                } else if (type.equals("float")) {
                    field.setFloat(obj, cursor.getFloat(index));
                } else if (type.equals("byte")) {
                    field.setByte(obj, (byte) cursor.getInt(index));
                } else if (type.equals("byte[]")) {
                    field.set(obj, cursor.getBlob(index));
                } else if (type.equals("Map")) {
                    // A NULL or empty blob makes byteToObject return null, so the field is set to
                    // null.
                    field.set(obj, byteToObject(cursor.getBlob(index)));
                } else if (type.equals("Object")) {
                    field.set(obj, byteToObject(cursor.getBlob(index)));
                }
            }
            return obj;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 创建表SQL
     */
    public static String makeCreateTableSql(Class clz) {
        StringBuilder sql = new StringBuilder();
        // A class without a Table annotation gives an empty name, and an empty string is returned
        // instead of SQL.
        String tableName = getTableName(clz);
        if (TextUtils.isEmpty(tableName))
            return "";
        sql.append("CREATE TABLE IF NOT EXISTS " + tableName);
        sql.append("(");

        Field[] fields = clz.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            Column column = field.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            if (column.isId()) {
                // The id column is always named _id regardless of Column.name, which matches the
                // lookup in makeObject.
                sql.append("_id INTEGER PRIMARY KEY autoincrement,");
                continue;
            }

            String name = column.name();
            String type = field.getType().getSimpleName();
            if (type.equals("int")) {
                sql.append(name + " INTEGER,");
            }

            if (type.equals("long")) {
                sql.append(name + " INTEGER,");
            } else if (type.equals("String")) {
                sql.append(name + " TEXT,");
            } else if (type.equals("boolean")) {
                sql.append(name + " INTEGER,");
            } else if (type.equals("double")) {
                sql.append(name + " REAL,");
            } else if (type.equals("float")) {
                sql.append(name + " REAL,");
            } else if (type.equals("byte")) {
                sql.append(name + " INTEGER,");
            } else if (type.equals("byte[]")) {
                sql.append(name + " BLOB,");
            } else if (type.equals("Map")) {
                sql.append(name + " BLOB,");
            } else if (type.equals("Object")) {
                sql.append(name + " BLOB,");
            }
        }

        // Swaps the last column's trailing comma for the closing parenthesis. For PublicCache,
        // with fields reported in declared order, the result is CREATE TABLE IF NOT EXISTS
        // PublicCache(key TEXT,publicObj BLOB,_id INTEGER PRIMARY KEY autoincrement);
        sql.replace(sql.length() - 1, sql.length(), ");");
        return sql.toString();
    }

    /**
     * 得到表名
     */
    public static String getTableName(Class claz) {
        // Reads the runtime-retained Table annotation; every other method here finds its table
        // through this name.
        Table t = (Table) claz.getAnnotation(Table.class);
        if (t != null) {
            return t.name();
        }
        return "";
    }

    /**
     * 对象转Byte
     */
    public static byte[] objectToByte(Object obj) {
        byte[] bytes;
        try {
            // object to bytearray
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(obj);
            bytes = bo.toByteArray();
            oo.close();
            bo.close();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, such as NotSerializableException, an empty array is returned rather
            // than null; byteToObject later turns that back into null.
            bytes = new byte[0];
        }
        return bytes;
    }

    /**
     * Byte转对象
     */
    public static Object byteToObject(byte[] bytes) {
        Object obj;
        try {
            // bytearray to object
            ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
            ObjectInputStream oi = new ObjectInputStream(bi);

            obj = oi.readObject();
            bi.close();
            oi.close();
        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

}
