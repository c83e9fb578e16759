package okhttp3.progress;

/**
 * @description  okhttp监听
 */
public interface ProgressListener {

    //bytesWritten 当前传输大小  contentLength 总大小  done 完成状态标识
    void onProgress(long bytesWritten, long contentLength, boolean done);

}
