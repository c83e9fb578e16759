package okhttp3;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class ObjectUtils {

    /**
     * Reads only public fields, instance ones only, each as its toString() text; nulls, empty
     * strings and values whose class is exactly BaseResponseP are skipped.
     */
    public static final HashMap<String, Object> objectToMap(Object map) {
        if (map == null) return null;
        HashMap<String, Object> result = new HashMap<>();

        Class<?> clazz = map.getClass(); // 获得map类型
        Field[] fields = clazz.getFields(); // 获得map字段数组

        try {
            for (Field field : fields) {
                // 获得所有属性的变量名
                String name = field.getName();

                if (Modifier.isStatic(field.getModifiers()))
                    continue;
                if (field.get(map) == null || field.get(map).toString().length() == 0 || field.get(map).getClass() == BaseResponseP.class)
                    continue;


                String value = field.get(map).toString();
                result.put(name, value);
            }
        } catch (IllegalAccessException e) {
            // An access failure ends the loop and returns the fields collected so far.
            e.printStackTrace();
        }
        return result;
    }


    public static final String objectToJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
