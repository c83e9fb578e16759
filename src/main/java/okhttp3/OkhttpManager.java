/*
 * Keeps one process-wide OkHttpClient, with 15-second connect, read and write timeouts, next to a
 * Handler on the main looper. uploadFile builds a multipart form POST and enqueues it on the
 * client. On OkHttp's worker thread it turns the outcome into a single onError or onResponse call,
 * posted through that Handler so callers always hear back on the UI thread. cancelTag searches the
 * same client's dispatcher, so it also reaches calls made through getmOkHttpClient.
 */
package okhttp3;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.progress.ProgressListener;

/**
 * 共用的 OkHttpClient 和主线程 Handler（回调都在主线程），以及按 tag 取消和上传文件。
 */
public class OkhttpManager {
    /**
     * Built lazily on the first getInstance; the synchronized method keeps two threads from each
     * building a client.
     */
    private static OkhttpManager instance;
    private OkHttpClient mOkHttpClient;
    private Handler mHandler;

    private OkhttpManager() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        // Every Runnable posted here runs on the UI thread, whichever OkHttp thread posts it.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized OkhttpManager getInstance() {
        if (instance == null)
            instance = new OkhttpManager();
        return instance;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public OkHttpClient getmOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * 取消 tag 相同的所有请求（排队中的和进行中的）
     */
    public void cancelTag(Object tag) {
        // Queued calls are scanned before running ones, so a call promoted from the queue between
        // the two loops is still found in the second. A null tag throws NullPointerException at
        // tag.equals.
        Dispatcher dispatcher = mOkHttpClient.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
    }

    /**
     * multipart 表单上传：每个参数一个文字段，每个 FileInput 一个文件段。
     * 成功时回调得到的 BaseResponseP 的 resultData 是服务器返回的原文。唯一的调用者不报进度，listener 不用。
     */
    public void uploadFile(final OkhttpResultCallback callback, String url, Map<String, String> params,
                           List<FileInput> files, ProgressListener listener) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (FileInput input : files) {
            // Every file is sent as application/octet-stream, and the server sees filename, not
            // the File's own name.
            builder.addFormDataPart(input.key, input.filename,
                    RequestBody.create(MediaType.parse("application/octet-stream"), input.file));
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any transport failure, a cancel included, reaches the caller as NOT_NETWORK with
                // a fixed message; the exception itself is dropped.
                sendError(callback, ErrorCode.NOT_NETWORK, "网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String body;
                try {
                    // string() reads the whole body here, off the main thread, and closes it; a
                    // read failure goes through onFailure so the caller still gets one callback.
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                // Only 200 is success: a 201 or 204 reaches onError with that code and the message
                // ErrorCode builds from the body.
                if (code != 200) {
                    sendError(callback, code, ErrorCode.getErrorMsg(body));
                    return;
                }
                final BaseResponseP base = new BaseResponseP();
                base.code = code;
                base.resultData = body;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(code, base);
                    }
                });
            }
        });
    }

    private void sendError(final OkhttpResultCallback callback, final int code, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * key is the form field name and filename the name put in the part header.
     */
    public static class FileInput {
        public String key;
        public String filename;
        public File file;

        public FileInput(String key, String filename, File file) {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }
    }
}
