/*
 * Reflection-based mapping between annotated bean classes and SQLite rows. Each method walks the
 * class's declared Column fields and switches on the field's simple type name, so
 * makeCreateTableSql, makeContentValues and makeObject must agree on the same supported types:
 * int, long, String, boolean, double, float, byte, byte[], Map and Object. Map and Object fields
 * travel as BLOBs through Java serialization via objectToByte and byteToObject, and the isId field
 * always maps to the _id column.
 */
package com.drararia.analytics.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.drararia.analytics.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

public class DBUtils {

    /**
     * Builds the values for an insert or update, leaving out the id so SQLite assigns _id. Only
     * fields declared on the object's own class are seen, and a field whose simple type name is
     * not listed, such as Integer or List, is dropped without notice. For an ErrorReport the
     * result holds time, errorMsg, state and errorCount.
     */
    public static ContentValues makeContentValues(Object obj) {
        ContentValues cv = new ContentValues();
        try {
            Field[] fields = obj.getClass().getDeclaredFields();

            for (Field field : fields) {
                field.setAccessible(true);
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    if (column.isId()) {
                        continue;
                    } else {
                        String columnName = column.name();
                        String typeName = field.getType().getSimpleName();
                        if (typeName.equals("int")) {
                            int columnValue = field.getInt(obj);
                            cv.put(columnName, columnValue);
                        }

                        // An int field matches the check above and then none of the names in this
                        // chain, so it is put once; every other type is handled by the chain.
                        if (typeName.equals("long")) {
                            long columnValue = field.getLong(obj);
                            cv.put(columnName, columnValue);
                        } else if (typeName.equals("String")) {
                            String columnValue = (String) field.get(obj);
                            cv.put(columnName, columnValue);
                        } else if (typeName.equals("boolean")) {
                            boolean columnValue = field.getBoolean(obj);
                            cv.put(columnName, columnValue);
                        } else if (typeName.equals("double")) {
                            double columnValue = field.getDouble(obj);
                            cv.put(columnName, columnValue);
                        } else if (typeName.equals("float")) {
                            float columnValue = field.getFloat(obj);
                            cv.put(columnName, columnValue);
                        } else if (typeName.equals("byte")) {
                            byte columnValue = field.getByte(obj);
                            cv.put(columnName, columnValue);
                        } else if (typeName.equals("byte[]")) {
                            byte[] columnValue = (byte[]) field.get(obj);
                            cv.put(columnName, columnValue);
                        } else if (typeName.equals("Map")) {
                            // A Map is stored as its serialized bytes, or as an empty array if
                            // serialization fails.
                            cv.put(columnName, objectToByte(field.get(obj)));
                        } else if (typeName.equals("Object")) {
                            cv.put(columnName, objectToByte(field.get(obj)));
                        }
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // On a reflection failure the values gathered so far are returned, so a later insert
            // may write a partial row.
            LogUtil.logI("DBBean", "makeContentValues:" + e.getMessage());
        } catch (IllegalAccessException e) {
            LogUtil.logI("DBBean", "makeContentValues:" + e.getMessage());
        }

        return cv;
    }

    /**
     * Creates an instance of clz through its no-argument constructor and copies the cursor's
     * current row into it. Any failure, including a missing constructor, makes it return null,
     * which DbHelper.find still adds to its list.
     */
    public static Object makeObject(Cursor cursor, Class clz) {
        Object obj = null;
        try {
            obj = clz.newInstance();
            Field[] fields = clz.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    String attrName = field.getName();
                    String typeName = field.getType().getSimpleName();

                    if (column.isId()) {
                        // The key is always read from _id whatever the annotation's name says; an
                        // int id field gets the value narrowed to int.
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        if (typeName.equals("int")) {
                            field.setInt(obj, (int) id);
                        } else {
                            field.setLong(obj, id);
                        }
                    } else {
                        // Looks the column up by the Java field name, not by the Column name used
                        // when writing, so the two must be equal; an unknown name gives index -1.
                        int columnIndex = cursor.getColumnIndex(attrName);
                        if (typeName.equals("int")) {
                            int value = cursor.getInt(columnIndex);
                            field.setInt(obj, value);
                        }

                        if (typeName.equals("long")) {
                            long value = cursor.getLong(columnIndex);
                            field.setLong(obj, value);
                        } else if (typeName.equals("String")) {
                            String value = cursor.getString(columnIndex);
                            field.set(obj, value);
                        } else if (typeName.equals("boolean")) {
                            int value = cursor.getInt(columnIndex);
                            // Booleans are stored as integers, and any non-zero value reads as
                            // true.
                            field.setBoolean(obj, value == 0 ? false : true);
                        } else if (typeName.equals("double")) {
                            double value = cursor.getDouble(columnIndex);
                            field.setDouble(obj, value);
                        } else if (typeName.equals("float")) {
                            float value = cursor.getFloat(columnIndex);
                            field.setFloat(obj, value);
                        } else if (typeName.equals("byte")) {
                            byte value = (byte) cursor.getInt(columnIndex);
                            field.setByte(obj, value);
                        } else if (typeName.equals("byte[]")) {
                            byte[] value = cursor.getBlob(columnIndex);
                            field.set(obj, value);
                        } else if (typeName.equals("Map")) {
                            byte[] value = cursor.getBlob(columnIndex);
                            // A blob that cannot be deserialized, such as the empty array
                            // objectToByte writes on failure, leaves the field null.
                            field.set(obj, byteToObject(value));
                        } else if (typeName.equals("Object")) {
                            byte[] value = cursor.getBlob(columnIndex);
                            field.set(obj, byteToObject(value));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }

        return obj;
    }

    /**
     * Returns an empty string for a class without a Table annotation. Each column is appended with
     * a trailing comma and the last comma is swapped for the closing bracket, so ErrorReport
     * yields SQL such as CREATE TABLE IF NOT EXISTS ErrorReport(_id INTEGER PRIMARY KEY
     * autoincrement,time INTEGER,errorMsg TEXT,state INTEGER,errorCount INTEGER);
     */
    public static String makeCreateTableSql(Class clz) {
        String sql;
        StringBuilder sb = new StringBuilder();

        String tableName = getTableName(clz);
        if (TextUtils.isEmpty(tableName)) {
            sql = "";
        } else {
            sb.append("CREATE TABLE IF NOT EXISTS " + tableName);
            sb.append("(");

            // getDeclaredFields promises no order, which does not matter because rows are read and
            // written by column name.
            Field[] fields = clz.getDeclaredFields();

            for (Field field : fields) {
                field.setAccessible(true);
                Column column = field.getAnnotation(Column.class);

                if (column != null) {
                    if (column.isId()) {
                        sb.append("_id INTEGER PRIMARY KEY autoincrement,");
                    } else {
                        String columnName = column.name();
                        String typeName = field.getType().getSimpleName();
                        if (typeName.equals("int")) {
                            sb.append(columnName + " INTEGER,");
                        }

                        if (typeName.equals("long")) {
                            sb.append(columnName + " INTEGER,");
                        } else if (typeName.equals("String")) {
                            sb.append(columnName + " TEXT,");
                        } else if (typeName.equals("boolean")) {
                            sb.append(columnName + " INTEGER,");
                        } else if (typeName.equals("double")) {
                            sb.append(columnName + " REAL,");
                        } else if (typeName.equals("float")) {
                            sb.append(columnName + " REAL,");
                        } else if (typeName.equals("byte")) {
                            sb.append(columnName + " INTEGER,");
                        } else if (typeName.equals("byte[]")) {
                            sb.append(columnName + " BLOB,");
                        } else if (typeName.equals("Map")) {
                            sb.append(columnName + " BLOB,");
                        } else if (typeName.equals("Object")) {
                            sb.append(columnName + " BLOB,");
                        }
                    }
                }
            }

            sb.replace(sb.length() - 1, sb.length(), ");");
            sql = sb.toString();
        }
        return sql;
    }

    public static String getTableName(Class clz) {
        // An unannotated class gives an empty string, which makeCreateTableSql turns into empty
        // SQL.
        Table table = (Table) clz.getAnnotation(Table.class);
        if (table != null) {
            return table.name();
        }
        return "";
    }

    //对象转换为byte数组
    public static byte[] objectToByte(Object obj) {
        // Serializes obj with Java object streams; any failure, such as a non-serializable value,
        // gives an empty array instead of an exception.
        byte[] ret;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            ret = bos.toByteArray();
            oos.close();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
            ret = new byte[]{};
        }
        return ret;
    }

    //byte数组转换为对象
    public static Object byteToObject(byte[] bytes) {
        // A null array fails when the stream is built and an empty or truncated one fails while
        // reading its header; both cases are caught and give null.
        Object obj;
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bin);
            obj = ois.readObject();
            bin.close();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }
}
