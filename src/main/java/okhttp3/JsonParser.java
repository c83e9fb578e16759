/*
 * Thin static wrappers over fastjson that turn JSON text into a typed list or a single typed
 * object.
 */
package okhttp3;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonParser {


    /**
     * json to list
     */
    public static final <T> List<T> parseList(String jsonStr,Class<T> cls) {

        // Throws on text that is not a JSON array. BaseResponseP relies on this to fall back to
        // parseModel.
        return JSON.parseArray(jsonStr,cls);

    }


    /**
     *  json to object
     */
    public static final <T> T parseModel(String jsonStr,Class<T> cls) {

        // Null or empty text returns null without calling the parser.
        return TextUtils.isEmpty(jsonStr)?null:JSON.parseObject(jsonStr,cls);
    }



    public static final Object getObject(String strJson,Class cls){

        return JSON.parseObject(strJson,cls);

    }
}
