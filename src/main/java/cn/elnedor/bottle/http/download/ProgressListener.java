/*
 * Callback that receives the bytes read so far, the total length and whether the download has
 * finished.
 */
package cn.elnedor.bottle.http.download;

/**
 * 监听下载进度
 */
public interface ProgressListener {
    void onProgress(long currentBytes, long contentLength, boolean done);
}
