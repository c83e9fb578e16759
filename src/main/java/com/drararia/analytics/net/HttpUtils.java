/*
 * Blocking HTTP helpers built on HttpURLConnection: a file download with progress callbacks, a
 * form-encoded GET, and a POST whose body is a single "data" field holding the parameters as JSON.
 * Each public call opens its connection through makeConnection, fills a new ResponseObj and
 * returns it rather than throwing. Caught IOExceptions are printed and turned into code 300 with a
 * message by buildError. Every call does network I/O on the calling thread, so Android callers
 * must run these off the main thread.
 */
package com.drararia.analytics.net;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    /**
     * Milliseconds, used as both the connect timeout and the read timeout, so each phase may wait
     * up to 15 seconds.
     */
    private static int timeOut = 15000;


    private static String GET_CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static String POST_CONTENT_TYPE = "application/x-www-form-urlencoded";

    /**
     * 下载文件
     *
     * @param urlStr   请求地址
     * @param outPath  保存路径
     * @param listener 下载进度监听
     */
    public static ResponseObj downFile(String urlStr, String outPath, DownloadPrograssListener listener) {
        // The empty name makes the full overload derive the file name from the URL.
        return downFile(urlStr, outPath, "", listener);
    }

    public static ResponseObj downFile(String urlStr, String outPath) {
        return downFile(urlStr, outPath, "", null);
    }

    public static ResponseObj downFile(String urlStr, String outPath, String fileName) {
        return downFile(urlStr, outPath, fileName, null);
    }

    /**
     * 下载文件
     *
     * @param urlStr   请求地址
     * @param outPath  保存路径
     * @param fileName 保存文件名，为空时取地址中的文件名
     * @param listener 下载进度监听
     */
    public static ResponseObj downFile(String urlStr, String outPath, String fileName, DownloadPrograssListener listener) {
        // Connects, records the HTTP status, picks the target name, then streams the body to
        // outPath/name in 100 KB chunks. Any IOException replaces the status with 300 and "下载失败".
        // This includes the one getInputStream throws for a status of 400 or above.
        ResponseObj responseObj = new ResponseObj();
        HttpURLConnection connection = makeConnection(urlStr, "GET", GET_CONTENT_TYPE);
        if (connection == null) {
            buildError(responseObj, 300, "网络错误");
        } else {
            try {
                // getResponseCode is the call that actually sends the request, so a connection
                // failure throws here and lands in the outer catch.
                responseObj.code = connection.getResponseCode();
                // This is -1 when the server sends no Content-Length. It is used only as the total
                // passed to the listener.
                final int size = connection.getContentLength();
                String name;
                if (!TextUtils.isEmpty(fileName))
                    name = fileName;
                else
                    name = getFileName(urlStr);
                // Example: with fileName empty and a URL ending "/app v2.apk?x=1", getFileName
                // removes the space, '?' and '=', giving "appv2.apkx1".
                File outFile = new File(outPath, name);
                // The path is stored before any bytes are read, so it is in the result even when
                // the download later fails.
                responseObj.result = outFile.getAbsolutePath();
                BufferedInputStream inputStream = null;
                BufferedOutputStream outputStream = null;
                try {
                    inputStream = new BufferedInputStream(connection.getInputStream());
                    outputStream = new BufferedOutputStream(new FileOutputStream(outFile));
                    byte[] buff = new byte[1024 * 100];
                    int len = 0;
                    int currentLen = 0;
                    while ((len = inputStream.read(buff)) != -1) {
                        outputStream.write(buff, 0, len);
                        if (listener != null) {
                            // Cancel is polled only after the chunk has been written, so
                            // cancelling keeps the partial file and leaves code at the server
                            // status with no errorMsg.
                            if (listener.cancel())
                                break;
                            // The count advances only when a listener is present, because it
                            // exists only to feed onProgress. Example: with size 250000 and full
                            // reads, the listener sees 102400, 204800, then 250000 with done true.
                            currentLen += len;
                            listener.onProgress(currentLen, size, currentLen >= size);
                        }
                    }
                    // Flushing inside the try writes the buffered bytes to the file before the
                    // finally block closes the streams.
                    outputStream.flush();
                } finally {
                    // This runs on every path, and either stream may still be null if opening it
                    // failed.
                    IOUtils.closeInStream(inputStream);
                    IOUtils.closeOutStream(outputStream);
                }
            } catch (IOException e) {
                buildError(responseObj, 300, "下载失败");
                e.printStackTrace();
            }
        }
        return responseObj;
    }

    /**
     * 执行get请求
     *
     * @param urlStr   请求地址
     * @param parames  请求参数
     */
    public static ResponseObj httpGet(String urlStr, Map<String, Object> parames) {
        ResponseObj responseObj = new ResponseObj();
        // Produces "urlStr?k1=v1&k2=v2", with keys and values URL-encoded as UTF-8 in the map's
        // iteration order. The "?" is added even when the map is empty.
        StringBuilder stringBuilder = new StringBuilder(urlStr);
        stringBuilder.append("?");
        try {
            // parames must not be null, because the NullPointerException from size() is not an
            // IOException and escapes the catch.
            int size = parames.size();
            int index = 0;
            for (Map.Entry<String, Object> entry : parames.entrySet()) {
                stringBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                stringBuilder.append("=");
                // String.valueOf turns a null value into the text "null".
                stringBuilder.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                // index counts the entries, so '&' goes between pairs but not after the last.
                // Example: {a=1, b="x y"} gives "?a=1&b=x+y".
                if (index < size - 1)
                    stringBuilder.append("&");
                index++;
            }
            HttpURLConnection connection = makeConnection(stringBuilder.toString(), "GET", GET_CONTENT_TYPE);
            if (connection == null) {
                buildError(responseObj, 300, "网络错误");
            } else {
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                responseObj.code = connection.getResponseCode();
                // A status of 400 or above makes getInputStream throw, so such replies come back
                // as code 300 instead of their own status.
                IOUtils.write(connection.getInputStream(), byteOut);
                // ByteArrayOutputStream.toString decodes with the platform default charset.
                responseObj.result = byteOut.toString();
            }
        } catch (IOException e) {
            buildError(responseObj, 300, "网络错误");
            e.printStackTrace();
        }
        return responseObj;
    }

    /**
     * 执行post请求
     *
     * @param urlStr   请求地址
     * @param parames  请求参数
     */
    public static ResponseObj httpPost(String urlStr, Map<String, Object> parames) {
        ResponseObj responseObj = new ResponseObj();
        HttpURLConnection con = makeConnection(urlStr, "POST", POST_CONTENT_TYPE);
        if (con == null) {
            buildError(responseObj, 300, "网络错误");
        } else {
            // This must be set before getOutputStream, which otherwise throws a ProtocolException.
            con.setDoOutput(true);
            try {
                // Example: {uuid=u} is sent as data=%7B%22uuid%22%3A%22u%22%7D.
                StringBuilder urlData = new StringBuilder("data");
                urlData.append("=");
                urlData.append(URLEncoder.encode(getJsonObject(parames).toString(), "utf-8"));
                // The body must be written before getResponseCode, which completes the request and
                // reads the reply.
                IOUtils.writeByte(urlData.toString().getBytes("utf-8"), con.getOutputStream());
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                responseObj.code = con.getResponseCode();
                IOUtils.write(con.getInputStream(), byteOut);
                responseObj.result = byteOut.toString();
            } catch (IOException e) {
                buildError(responseObj, 300, "网络错误");
                e.printStackTrace();
            }
        }
        return responseObj;
    }

    /**
     * A key or value that JSONObject.put rejects is printed and skipped, so the remaining entries
     * are still sent.
     */
    private static JSONObject getJsonObject(Map<String, Object> parames) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : parames.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }


    /**
     * code holds the HTTP status, or 300 set by buildError. result holds the body text, or for
     * downFile the absolute path of the target file. errorMsg stays null unless a failure was
     * recorded.
     */
    public static class ResponseObj {
        public int code;
        public String result;
        public String errorMsg;

        @Override
        public String toString() {
            return "ResponseObj{" +
                    "code=" + code +
                    ", result='" + result + '\'' +
                    ", errorMsg='" + errorMsg + '\'' +
                    '}';
        }
    }

    /**
     * Overwrites any status already stored, so a failure after getResponseCode still reports 300.
     */
    private static ResponseObj buildError(ResponseObj response, int errorCode, String msg) {
        response.code = errorCode;
        response.errorMsg = msg;
        return response;
    }

    /**
     * @param urlStr       请求地址
     * @param method       请求方式（GET，POST...）
     * @param contentType  请求内容格式，例如 application/x-www-form-urlencoded
     */
    private static HttpURLConnection makeConnection(String urlStr, String method, String contentType) {
        // Returns null when urlStr cannot be parsed or openConnection fails, and callers treat
        // null as "网络错误". If a setter after openConnection throws, the partly configured
        // connection is still returned. openConnection does not contact the server; that happens
        // at the first getResponseCode, getInputStream or getOutputStream.
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (url == null)
            return null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeOut);
            connection.setReadTimeout(timeOut);
            connection.setDoInput(true);
            connection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-type", contentType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return connection;
    }

    private static String getFileName(String path) {
        // With no '/' the whole string is kept. A string ending in '/' gives an empty name.
        int separatorIndex = path.lastIndexOf("/");
        String s = (separatorIndex < 0) ? path : path.substring(separatorIndex + 1, path.length());
        // The class covers ASCII and full-width punctuation and the space, but not '.', '-' or
        // '_', so extensions survive. Example: "c(1).zip" becomes "c1.zip".
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(s);
        return m.replaceAll("").trim();
    }
}
