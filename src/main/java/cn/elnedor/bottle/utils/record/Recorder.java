/*
 * Gives callers start, cancel and finish controls over a RecordThread and passes its results to a
 * RecorderListener on the Handler's thread. Each start makes a new thread writing under the
 * SDCardUtils directory. Results arrive on that thread through RecordListener and are reposted as
 * message 0 (success) or -1 (failure).
 */
package cn.elnedor.bottle.utils.record;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.elnedor.bottle.utils.SDCardUtils;

import java.io.File;

/**
 * 录音
 */
public class Recorder implements RecordThread.RecordListener, Handler.Callback {

    private String savePath;     //保存路径
    private RecordThread mThread;

    private RecorderListener listener;

    /**
     * Created without a Looper, so it binds to the constructing thread's Looper; the Recorder must
     * be built on a thread that has one, and listener calls run there.
     */
    private Handler handler = new Handler(this);

    public Recorder(Context context, RecorderListener listener) {
        savePath = SDCardUtils.getWriteDir(context);
        this.listener = listener;
    }

    public void startRecord() {
        // A previous recording that is still running is stopped but stays valid, so its file is
        // still reported through onEndRecord.
        if (mThread != null && mThread.isRecording()) {
            mThread.stopRecording();
        }
        mThread = new RecordThread(savePath, this);
        mThread.start();
    }

    public void stopRecord() {
        if (null != mThread) {
            // Marking the recording invalid before stopping makes onEndRecord delete the file
            // instead of reporting it.
            mThread.setValid(false);
        }
        completeRecord();
    }

    public void completeRecord() {
        if (mThread != null) {
            mThread.stopRecording();
        }
    }

    @Override
    public void onEndRecord(File file, int duration, boolean valid, long all) {
        if (!valid) {
            file.delete();
        } else {
            Message m = handler.obtainMessage();
            m.obj = file;
            m.arg1 = duration;
            // The elapsed milliseconds are narrowed from long to int.
            m.arg2 = (int) all;
            m.what = 0;
            handler.sendMessage(m);
        }
    }

    @Override
    public void onRecordFail() {
        handler.sendEmptyMessage(-1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == -1){
            if (listener != null){
                listener.onRecordFail();
            }
        }else if (msg.what == 0){
            if (listener != null){
                File file = (File) msg.obj;
                listener.onRecordSuccess(file,msg.arg1,msg.arg2);
            }
        }
        return true;
    }

    public interface RecorderListener {
        void onRecordFail();

        void onRecordSuccess(File file, int duration, int length);
    }
}
