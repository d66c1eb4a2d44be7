/*
 * Handler bound to a chosen Looper that forwards each message to the wrapped ProgressHandler, so
 * that handler's handleMessage runs on that Looper's thread.
 */
package cn.elnedor.bottle.http.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在指定 Looper 上把消息交回 ProgressHandler 处理。
 */
public class ResponseHandler extends Handler {
    private ProgressHandler mProgressHandler;

    public ResponseHandler(ProgressHandler progressHandler, Looper looper) {
        super(looper);
        mProgressHandler = progressHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        mProgressHandler.handleMessage(msg);
    }
}
