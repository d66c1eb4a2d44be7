/*
 * Moves download progress and failure reports onto the main thread. sendMessage and
 * sendFailMessage post messages to a handler bound to the main looper, and handleMessage turns
 * them into onProgress or onFail calls there.
 */
package cn.elnedor.bottle.http.download;

import android.os.Looper;
import android.os.Message;

public abstract class DownloadProgressHandler extends ProgressHandler {
    private static final int DOWNLOAD_PROGRESS = 0X01;
    private static final int DOWNLOAD_FAIL = -0X01;
    protected ResponseHandler mHandler;

    public DownloadProgressHandler() {
        super();
        //创建Handler
        mHandler = new ResponseHandler(this, Looper.getMainLooper());
    }

    @Override
    protected void sendMessage(ProgressBean progressBean) {
        mHandler.obtainMessage(DOWNLOAD_PROGRESS, progressBean).sendToTarget();
    }

    public void sendFailMessage() {
        mHandler.obtainMessage(DOWNLOAD_FAIL).sendToTarget();
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case DOWNLOAD_FAIL:
                onFail();
                break;
            case DOWNLOAD_PROGRESS:
                ProgressBean bean = (ProgressBean) msg.obj;
                // The total is fixed at 100, so the bean's progress value is reported as a share
                // out of 100.
                onProgress(bean.getProgress(), 100, bean.isDone());
                break;
        }
    }
}
