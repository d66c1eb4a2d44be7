package cn.elnedor.bottle.http.download;

import android.os.Message;

/**
 * 下载进度的处理者: 进度以 ProgressBean 经 sendMessage 切换线程, 再由 handleMessage 回调
 * onProgress / onFail。
 */
public abstract class ProgressHandler {

    protected abstract void sendMessage(ProgressBean progressBean);

    protected abstract void handleMessage(Message message);

    protected abstract void onProgress(long progress, long total, boolean done);

    protected abstract void onFail();
}
