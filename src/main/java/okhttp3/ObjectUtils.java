/*
 * Converts an object's public instance fields into a map of strings, and serialises any object to
 * JSON with fastjson.
 */
package okhttp3;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class ObjectUtils {

    public static final HashMap<String, Object> objectToMap(Object obj) {
        // A null input returns null rather than an empty map.
        if (obj == null) return null;
        HashMap<String, Object> result = new HashMap<>();

        Class<?> clazz = obj.getClass(); // 获得obj类型
        // getFields returns only public fields, including inherited ones. Static fields are
        // skipped below.
        Field[] fields = clazz.getFields(); // 获得obj字段数组

        try {
            for (Field field : fields) {
                // 获得所有属性的变量名
                String name = field.getName();

                if (Modifier.isStatic(field.getModifiers()))
                    continue;
                // Skips null values, values whose string form is empty, and fields holding a plain
                // BaseResponseP. Each kept value is stored as its toString() text.
                if (field.get(obj) == null || field.get(obj).toString().length() == 0 || field.get(obj).getClass() == BaseResponseP.class)
                    continue;


                String value = field.get(obj).toString();
                result.put(name, value);
            }
        } catch (IllegalAccessException e) {
            // An access failure ends the loop, and the entries gathered so far are returned.
            e.printStackTrace();
        }
        return result;
    }


    public static final String objectToJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
