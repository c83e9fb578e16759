/*
 * Base response model holding the status, message and code, plus the trimmed JSON from the last
 * parse. Subclasses inherit parseData, which parses text into either a list or a single object of
 * the subclass's own runtime class.
 */
package okhttp3;

import android.text.TextUtils;

public class BaseResponseP {
    public String status = "";
    public String message = "";
    public String resultData;
    public int code;

    public BaseResponseP() {
    }

    public boolean isOk() {
        // Only the exact, case-sensitive status "success" counts as OK.
        return "success".equals(this.status);
    }


    public Object parseData(String jsonData) {
        Object data = null;
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                int objectStart = jsonData.indexOf("{");
                int arrayStart = jsonData.indexOf("[");
                // When "[" comes before "{" or there is no "{", e.g. "x[{..}]" or "[]", the array is taken.
                if (arrayStart >= 0 && (objectStart < 0 || objectStart >= arrayStart)) {
                    jsonData = jsonData.substring(jsonData.indexOf("["), jsonData.lastIndexOf("]") + 1);
                } else {
                    jsonData = jsonData.substring(jsonData.indexOf("{"), jsonData.lastIndexOf("}") + 1);
                }
                // resultData keeps the trimmed JSON even if parsing then fails.
                resultData = jsonData;
                // A list of the runtime class is tried first. If that throws, the same text is
                // parsed as a single object, and if that also fails the method returns null. Empty
                // input also returns null.
                data = JsonParser.parseList(jsonData, getClass());


            } catch (Exception e) {
                try {
                    data = JsonParser.parseModel(jsonData, getClass());
                } catch (Exception e1) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }
}
