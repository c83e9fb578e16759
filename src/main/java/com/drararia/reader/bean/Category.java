/*
 * Describes a book category returned by the server; its sub-columns arrive as a JSON object string
 * in types and are unpacked into subTypes.
 */
package com.drararia.reader.bean;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.BaseResponseP;

import org.json.JSONObject;

/**
 * 分类
 *
 */
public class Category extends BaseResponseP {

//    id	integer 分类id
//    code string 分类名称首字母
//    caption string 分类名称
//    types string 子栏目json格式(key:value)
//    group integer 分组

    public int id;
    public String code = "";
    public String caption = "";
    public String types = "";
    public int group;
    public Map<String, String> subTypes;

    @Override
    public Object parseData(String data) {
        // Each element's types string, e.g. {"1":"x","2":"y"}, becomes subTypes with key "1"
        // mapped to "x" and "2" mapped to "y", all as text; the HashMap keeps no key order.
        List<Category> categories = JSON.parseArray(data, Category.class);
        for (Category cate : categories) {
            try {
                JSONObject typeOpt = new JSONObject(cate.types);
                cate.subTypes = new HashMap<String, String>();
                for (Iterator iter = typeOpt.keys();iter.hasNext();) {
                    String key = (String)iter.next();
                    cate.subTypes.put(key,typeOpt.optString(key));
                }
            } catch (Exception e) {
                // If types is not valid JSON, the error is only printed and that category keeps
                // subTypes null, since the map is created after the JSON is parsed.
                e.printStackTrace();
            }

        }
        return categories;
    }
}
