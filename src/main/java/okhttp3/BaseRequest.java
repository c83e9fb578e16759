/*
 * Abstract request description: a URL, a parameter map, a tag, and the response class held in
 * passObj.
 */
package okhttp3;

import java.util.Map;

public abstract class BaseRequest {

    public Class<? extends BaseResponseP> passObj;

    public abstract Map<String, Object> getParams();

    public abstract String getUrl();

    public abstract String getTag();
}
