/*
 * Turns a parameter map into an OkHttp request, sends it, and serves as that request's fixed byte
 * body. Builder picks the method and encoding: a JSON body, form pairs, a form with one "data"
 * field holding JSON, or a GET query. build() then creates the body, wraps it in a Request and
 * stores that Request back into the body. Callers then use executeSync, or execute, which posts
 * results through the manager's Handler. Bodies come only from Builder.build, since the
 * constructor is private.
 */
package okhttp3;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.utils.LogUtil;
import com.drararia.reader.utils.StringCoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okio.BufferedSink;

/**
 * @description RequestBody
 */
public class SimpleRequestBody extends RequestBody {

    /**
     * POST bodies get JSONMETYPE only when cType is JSON; every other body, including the empty
     * GET placeholder, gets FORMMETYPE.
     */
    public static final MediaType JSONMETYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType FORMMETYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    // GET POST两种请求方式
    public static final String GET = "GET";
    public static final String POST = "POST";
    // 数据以json格式提交
    public static int JSON = 1;
    // 以表单提交
    public static int FORM = 2;
    // 在表单集合中以data为key提交json数据
    public static int FORMJSON = 3;

    //SimpleRequestBody 内容类型
    private MediaType mContentType;
    //Body自带byte array
    private byte[] mContent;
    /**
     * These delimit the slice of mContent that writeTo sends; the constructor always sets them to
     * the whole array, so contentLength matches the bytes written.
     */
    private int mOffset;
    private int mByteCount;
    //请求对象
    private Request mRequest;
    //回调数据使用的handler
    private Handler mHandler;

    /**
     * Client and handler come from the OkhttpManager singleton when the body is constructed, so
     * every body shares them.
     */
    private OkHttpClient mClient;

    private SimpleRequestBody(MediaType mContentType, String body) {
        this.mContentType = mContentType;

        OkhttpManager okhttpManager = OkhttpManager.getInstance();
        this.mHandler = okhttpManager.getHandler();
        this.mClient = okhttpManager.getmOkHttpClient();
        // TextUtils.isEmpty is true for both null and "", so either gives a zero-length array and
        // a contentLength of 0.
        if (TextUtils.isEmpty(body)) {
            mContent = new byte[0];
        } else {
            try {
                // UTF-8 is tried first; if it is reported unsupported, the platform default
                // charset is used instead.
                mContent = body.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                mContent = body.getBytes();
                e.printStackTrace();
            }
        }
        this.mOffset = 0;
        // Length is counted in bytes, not characters: "a=中" is 3 characters but 5 UTF-8 bytes, so
        // contentLength returns 5.
        this.mByteCount = mContent.length;
    }

    @Override
    public MediaType contentType() {
        return mContentType;
    }

    @Override
    public long contentLength() {
        return mByteCount;
    }

    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        // Each call writes the whole array from offset 0; the array is never changed after
        // construction.
        bufferedSink.write(mContent, mOffset, mByteCount);
    }

    public Request getmRequest() {
        return mRequest;
    }

    public void setmRequest(Request mRequest) {
        this.mRequest = mRequest;
    }

    /**
     * 同步请求Api
     */
    public Response executeSync() throws IOException {
        // Blocks the calling thread; it depends on mRequest, which Builder.build sets before
        // returning the body.
        return mClient.newCall(mRequest).execute();
    }

    public void execute(final OkhttpResultCallback callback) {
        // Passing null for parseClaz makes a successful response arrive as the raw body string.
        this.execute(callback, null);
    }

    /**
     * 异步请求Api
     *
     * @param callback
     */
    public void execute(final OkhttpResultCallback callback,
                        final Class<? extends BaseResponseP> parseClaz) {
        // enqueue runs these callbacks off the calling thread; every outcome is forwarded through
        // mHandler rather than delivered here.
        mClient.newCall(mRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any transport failure is reported as ErrorCode.NOT_NETWORK with a fixed message.
                sendFailedStringCallback(ErrorCode.NOT_NETWORK, "\u7f51\u7edc\u9519\u8bef", callback);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    // The body can be read only once, so it is kept in a local for the error path,
                    // parsing and logging.
                    final String body = response.body().string();
                    LogUtil.i(body);
                    // Only exactly 200 counts as success: a 201 or 204 goes to onError with a
                    // message taken from ErrorCode.getErrorMsg(body).
                    if (response.code() != 200) {
                        String errMsg = ErrorCode.getErrorMsg(body);
                        sendFailedStringCallback(response.code(), errMsg, callback);
                        return;
                    }
                    if (parseClaz != null) {
                        // parseClaz needs an accessible no-arg constructor, because newInstance
                        // throws otherwise and that is reported below as a parse failure.
                        BaseResponseP base = parseClaz.newInstance();
                        // The success callback reports base.code, which is read after parseData
                        // runs.
                        base.code = response.code();
                        Object result = base.parseData(body);
                        // A null parse result is reported as error code 1000, the same code used
                        // for exceptions below.
                        if (result == null) {
                            sendFailedStringCallback(1000, "\u89e3\u6790\u9519\u8bef", callback);
                        } else {
                            sendSuccessResultCallback(base.code, result, callback);
                        }
                    } else {
                        sendSuccessResultCallback(response.code(), body, callback);
                    }
                } catch (IOException e) {
                    // An IOException while reading the body is routed to onFailure, so it reaches
                    // the callback as a network error.
                    onFailure(call, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other exception, including a failed newInstance or a parser exception,
                    // becomes error code 1000.
                    sendFailedStringCallback(1000, "\u89e3\u6790\u9519\u8bef", callback);
                }
            }
        });
    }

    /**
     * Copies every entry into a fastjson object; a null or empty map serializes to "{}".
     */
    private static String getJsonData(Map<String, Object> map) {
        JSONObject jsonObject = new JSONObject();
        if (map != null) {
            Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
            Map.Entry<String, Object> entry;
            String key;
            Object value;
            while (iterator.hasNext()) {
                entry = iterator.next();
                key = entry.getKey();
                value = entry.getValue();
                jsonObject.put(key, value);
            }
        }
        return jsonObject.toJSONString();
    }

    private static String getPostDataString(Map<String, Object> params) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        // Joins entries as key=value with "&" between them, in the map's iteration order: {a=1,
        // b=2} gives "a=1&b=2", and an empty map gives "". Nothing is encoded here.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append(entry.getValue());
        }

        return result.toString();
    }

    /** The GET query and form body: each value percent-encoded (UTF-8), so '&', '#' and line breaks arrive whole. */
    private static String getQueryString(Map<String, Object> params) {
        // LinkedHashMap keeps the caller's iteration order in the resulting query string.
        Map<String, Object> encoded = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // String.valueOf turns a null value into the text "null" before it is encoded.
            encoded.put(entry.getKey(), StringCoder.encode2utf8(String.valueOf(entry.getValue())));
        }
        return getPostDataString(encoded);
    }

    private synchronized void sendFailedStringCallback(final int code, final String errMsg,
                                                       final OkhttpResultCallback callback) {
        // The null check on callback runs inside the posted Runnable, on the handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(code, errMsg);
                }
            }
        });
    }

    private synchronized void sendSuccessResultCallback(final int code, final Object object,
                                                        final OkhttpResultCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResponse(code, object);
                }
            }
        });
    }

    /**
     * @description RequestBody.CreateFactory
     */
    public static final class Builder {
        /**
         * The Builder holds mutable state; build() reads it as it stands at that moment.
         */
        private String mUrl;
        //POST GET
        private String mMethod;
        //Body 参数
        private Map<String, Object> mParams;
        //Request的Tag
        private Object tag;
        //Body的Contenttype默认表单
        private MediaType mContentType = FORMMETYPE;
        // body传输方式
        private int cType = FORMJSON;

        public Map<String, Object> getmParams() {
            return mParams;
        }

        public Builder params(Map<String, Object> params) {
            // The map is stored as given, so later putParams calls write into the caller's map.
            this.mParams = params;
            return this;
        }

        /**
         * Overwrites url, tag and params together with the values from the BaseRequest.
         */
        public Builder params(BaseRequest request) {
            this.mUrl = request.getUrl();
            this.tag = request.getTag();
            this.mParams = request.getParams();
            return this;
        }

        public Builder putParams(String key, Object value) {
            // Creates a HashMap only when no map has been set yet; a later params(...) call
            // replaces everything added here.
            if (mParams == null) {
                mParams = new HashMap<>();
            }
            mParams.put(key, value);
            return this;
        }

        public MediaType getmContentType() {
            return mContentType;
        }

        public Builder() {
            // Defaults are POST with cType FORMJSON, so a bare Builder sends its params as JSON
            // inside a form "data" field.
            this.mMethod = POST;
        }

        public Builder postJson() {
            this.mMethod = POST;
            this.cType = JSON;
            return this;
        }

        public Builder postFromJson() {
            this.mMethod = POST;
            this.cType = FORMJSON;
            return this;
        }

        public Builder get() {
            // Only the method changes; cType is ignored on the GET path.
            this.mMethod = GET;
            return this;
        }

        public Builder postForm() {
            this.mMethod = POST;
            this.cType = FORM;
            return this;
        }

        public Builder contentType(MediaType mContentType) {
            this.mContentType = mContentType;
            return this;
        }

        public String getmConnMode() {
            return mMethod;
        }

        public Builder connMode(String mConnMode) {
            // A value other than GET or POST falls to the default branch of build, giving a GET
            // with no query.
            this.mMethod = mConnMode;
            return this;
        }

        public String getmUrl() {
            return mUrl;
        }

        public Builder url(String url) {
            this.mUrl = url;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public SimpleRequestBody build() {
            Request.Builder mBuilder = new Request.Builder();
            SimpleRequestBody mSimpleRequestBody;
            StringBuilder strUrl = new StringBuilder(mUrl);
            if (!mUrl.contains("http")) {
                strUrl.insert(0, "http://");
            }
            if (mParams == null) {
                // A null map becomes an empty map, so the helpers below never see null.
                mParams = Collections.emptyMap();
            }
            switch (mMethod) {
                case GET: {
                    //GET方式  参数body 置空
                    strUrl.append(mUrl.contains("?") ? "&" : "?").append(getQueryString(mParams));
                    mBuilder.get();
                    // The empty body is not attached to the GET request; it only carries the
                    // request back to the caller.
                    mSimpleRequestBody = new SimpleRequestBody(FORMMETYPE, "");
                    break;
                }
                case POST: {
                    if (cType == JSON) {  //body  json格式
                        mSimpleRequestBody = new SimpleRequestBody(JSONMETYPE, getJsonData(mParams));
                    } else if (cType == FORMJSON) { // 键值对格式 数据json格式 key==data
                        Map<String, Object> fmParams = new HashMap<>();
                        // All params become one JSON string under "data", which is then
                        // form-encoded: {id=1} gives "data=" followed by the encoded {"id":1}.
                        fmParams.put("data", getJsonData(mParams));
                        mSimpleRequestBody = new SimpleRequestBody(FORMMETYPE, getQueryString(fmParams));
                    } else {
                        mSimpleRequestBody = new SimpleRequestBody(FORMMETYPE, getQueryString(mParams)); //键值对格式
                    }
                    // The same object serves as the request body and as the holder of the request
                    // built from it.
                    mBuilder.post(mSimpleRequestBody);
                    break;
                }
                default: {
                    mBuilder.get();
                    mSimpleRequestBody = new SimpleRequestBody(FORMMETYPE, "");
                    break;
                }
            }
            mBuilder.url(strUrl.toString());
            if (tag != null) {
                // A tag is set only when one was given.
                mBuilder.tag(tag);
            }
            Request request = mBuilder.build();
            // The bytes are decoded with the platform default charset only for this log line.
            LogUtil.i(strUrl.toString() + "     =>>        " + new String(mSimpleRequestBody.mContent));
            // Without this step, execute and executeSync would have no Request to send.
            mSimpleRequestBody.setmRequest(request);
            return mSimpleRequestBody;
        }
    }
}
