/*
 * Runs one recording session at a time around a Recorder. The isRecording flag guards startRecord
 * and onEndAudioRecord, so repeated calls are ignored, and a main-thread Handler ends the session
 * at the time limit. The Recorder reports back through onRecordFail and onRecordSuccess. A failure
 * flagged during the session makes the later success callback discard the file, and a kept
 * recording blocks further recording through canRecord.
 */
package cn.elnedor.bottle.utils.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.elnedor.bottle.utils.DensityUtil;
import cn.elnedor.bottle.utils.ToastUtil;

import java.io.File;

/**
 * 录音界面辅助, 录音本身由Recorder完成.
 * 给了录音按钮时按住录音、上滑取消、松开结束; 没给按钮时由调用方startRecord/onEndAudioRecord控制.
 * 回调顺序: onStartRecord, recordingState(上滑时cancelState), 结束时onEndRecord, 文件写好后onRecordSucess(不足1秒或取消时没有)
 */
public class RecordHelper implements Recorder.RecorderListener {

    /**
     * 开启限时时最长录音秒数
     */
    private static final int MAX_TIME = 60;
    /**
     * Recordings shorter than this many milliseconds are deleted in onRecordSuccess.
     */
    private static final int MIN_TIME_MS = 1000;

    private Context mContext;
    private Window mWindow;
    private RecordListener mListener;
    private Recorder mRecorder;
    /**
     * Bound to the main looper, so the time-limit runnable runs on the UI thread whichever thread
     * created the helper.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean isRecording = false;
    private boolean isCancelled = false;
    private boolean isFailed = false;
    private boolean canRecord = true;
    private boolean limitTime = true;

    private Runnable mLimitRunnable = new Runnable() {
        @Override
        public void run() {
            onEndAudioRecord(false);
        }
    };

    public RecordHelper(Context context, Window window, View recordButton, RecordListener listener) {
        this.mContext = context;
        this.mWindow = window;
        this.mListener = listener;
        if (recordButton != null) {
            initTouch(recordButton);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTouch(View button) {
        // How far the finger must move above the button's top edge to switch to the cancel state:
        // 50dp converted to pixels.
        final int cancelDistance = DensityUtil.dp2px(mContext, 50);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isRecording) {
                            // Event Y is relative to the button, so it turns negative above it; at
                            // density 3 the threshold is -150px. Moving back below that line
                            // restores the recording state.
                            setCancelled(event.getY() < -cancelDistance);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        onEndAudioRecord(isCancelled);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        onEndAudioRecord(true);
                        break;
                    default:
                        break;
                }
                // Returning true keeps the gesture, so MOVE and UP events keep arriving after
                // DOWN.
                return true;
            }
        });
    }

    private void setCancelled(boolean cancelled) {
        // Only a real change fires a callback, so the listener is not called on every MOVE event.
        if (cancelled == isCancelled) {
            return;
        }
        isCancelled = cancelled;
        if (cancelled) {
            mListener.cancelState();
        } else {
            mListener.recordingState();
        }
    }

    /**
     * 录音成功后不能再录, 直到调用setCanRecord(true)
     */
    public void setCanRecord(boolean canRecord) {
        this.canRecord = canRecord;
    }

    /**
     * 是否限制最长录音时间(60秒), 默认限制
     */
    public void setLimitTime(boolean limitTime) {
        this.limitTime = limitTime;
    }

    public void startRecord() {
        // A second DOWN while recording does nothing, and so does any call after a kept recording.
        if (!canRecord || isRecording) {
            return;
        }
        isRecording = true;
        isCancelled = false;
        isFailed = false;
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Each session gets a new Recorder, with this helper as its listener.
        mRecorder = new Recorder(mContext, this);
        mRecorder.startRecord();
        mListener.onStartRecord();
        mListener.recordingState();
        if (limitTime) {
            // 60 seconds is 60000 ms. The runnable ends the session without cancelling, so the
            // clip is kept.
            mHandler.postDelayed(mLimitRunnable, MAX_TIME * 1000L);
        }
    }

    /**
     * 结束录音
     *
     * @param cancel true时丢弃录音文件
     */
    public void onEndAudioRecord(boolean cancel) {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        // Removing the pending limit runnable stops it from cutting a later session short.
        mHandler.removeCallbacks(mLimitRunnable);
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (cancel) {
            mRecorder.stopRecord();
        } else {
            mRecorder.completeRecord();
        }
        mListener.onEndRecord();
    }

    @Override
    public void onRecordFail() {
        // Only flagged here; the file from a failed session is deleted when onRecordSuccess
        // arrives.
        isFailed = true;
        ToastUtil.show("录音失败，请检查录音权限");
    }

    /**
     * @param duration 录音时长(毫秒)
     */
    @Override
    public void onRecordSuccess(File file, int duration, int length) {
        if (isFailed) {
            file.delete();
            return;
        }
        if (duration < MIN_TIME_MS) {
            file.delete();
            ToastUtil.show("录音时间太短");
            return;
        }
        canRecord = false;
        // 按已开始的秒计, 如12.3秒为13
        mListener.onRecordSucess(file, duration / 1000 + 1);
    }

    public interface RecordListener {

        void onStartRecord();

        void recordingState();

        void cancelState();

        void onEndRecord();

        /**
         * duration here is in whole seconds, whereas onRecordSuccess receives milliseconds. For
         * example, 12300 ms becomes 13, and 1000 ms, the shortest clip kept, becomes 2.
         */
        void onRecordSucess(File file, long duration);
    }
}
