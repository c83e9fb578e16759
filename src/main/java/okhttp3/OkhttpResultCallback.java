/*
 * Callback that receives either an error code with a message, or a code with the parsed data.
 */
package okhttp3;

public interface OkhttpResultCallback {

    void onError(int code, String msg);

    void onResponse(int code, Object data);
}
