/*
 * Concrete request whose URL, parameters and tag are set directly through public fields and
 * returned unchanged by the getters.
 */
package okhttp3;

import java.util.HashMap;
import java.util.Map;

public class SimpleRequest extends BaseRequest {


    public String url = "";


    /**
     * Stays null unless it is assigned, so getParams can return null.
     */
    public HashMap<String, Object> params;

    public String tag = "";

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getTag() {
        return tag;
    }
}
