/*
 * Drives one MusicPlayer for a list of voice rows and mirrors its state on the current row's icon,
 * status text and container. play uses the URL and the container to decide whether a tap pauses,
 * resumes or starts a clip. When the row changes, it first resets the old row to stopped, then
 * stores the new row's views and shows buffering. The player callbacks advance the state: the
 * first play-time tick switches to playing, and a stop posts to the main thread to show paused or
 * stopped according to the player.
 */
package cn.elnedor.bottle.utils;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnedor.bottle.R;

/**
 * 列表里的语音播放: 同一时间只播放一行, 点击当前行在暂停和继续之间切换, 点击别的行先把当前行恢复为"点击播放"
 */
public class ListenerHelper implements MusicPlayer.OnPlayerListener {

    private static final int STATE_STOP = 0;
    private static final int STATE_BUFFER = 1;
    private static final int STATE_PLAY = 2;
    private static final int STATE_PAUSE = 3;

    private MusicPlayer mPlayer;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private RelativeLayout mContainer;
    private ImageView mIcon;
    private TextView mStatus;
    private String mUrl;
    /**
     * Holds one of the STATE_ values for the row in mContainer.
     */
    private int mState = STATE_STOP;

    public ListenerHelper(MusicPlayer player) {
        this.mPlayer = player;
    }

    public void play(RelativeLayout container, ImageView icon, TextView status, String url) {
        // The same URL in the same container view counts as the same row. A recycled container
        // showing another URL is a new row.
        if (url.equals(mUrl) && mContainer == container) {
            if (mState == STATE_PLAY) {
                // mState is not changed here. Only onMusicStop in this class sets STATE_PAUSE.
                mPlayer.pause();
                return;
            }
            if (mState == STATE_PAUSE) {
                // Resuming goes straight to STATE_PLAY without passing through buffering.
                mPlayer.playUrl(url, true);
                updateState(STATE_PLAY);
                return;
            }
        } else if (mContainer != null) {
            // 换了一行, 旧行恢复初始状态
            if (mPlayer.isPlaying()) {
                mPlayer.pauseAndReset();
            }
            // updateState runs while mContainer still points at the old row, so the old views get
            // the reset.
            updateState(STATE_STOP);
        }
        // Reached for a new row, or for the same row while it is stopped or buffering, which
        // restarts the clip from buffering.
        mContainer = container;
        mIcon = icon;
        mStatus = status;
        mUrl = url;
        updateState(STATE_BUFFER);
        mPlayer.playUrl(url, true);
    }

    private void updateState(int state) {
        mState = state;
        if (mContainer == null) {
            return;
        }
        // Disables the row while buffering and enables it in every other state.
        mContainer.setEnabled(state != STATE_BUFFER);
        if (state == STATE_PLAY) {
            mIcon.setBackgroundResource(R.drawable.ani_audio_left);
            // start is called only if the background inflated as an AnimationDrawable.
            if (mIcon.getBackground() instanceof AnimationDrawable) {
                ((AnimationDrawable) mIcon.getBackground()).start();
            }
            mStatus.setText("点击暂停");
            return;
        }
        // Stops any running animation before the still icon replaces it.
        if (mIcon.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) mIcon.getBackground()).stop();
        }
        mIcon.setBackgroundResource(R.drawable.ic_audio_animation_left_3);
        if (state == STATE_BUFFER) {
            mStatus.setText("正在缓冲");
        } else if (state == STATE_PAUSE) {
            mStatus.setText("点击继续");
        } else {
            mStatus.setText("点击播放");
        }
    }

    @Override
    public void onPlayTime(int currentTime) {
        if (mState != STATE_PLAY) {
            updateState(STATE_PLAY);
        }
    }

    /**
     * 在计时线程回调, 切到主线程更新
     */
    @Override
    public void onMusicStop() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // isPause decides between the paused and stopped labels.
                updateState(mPlayer.isPause() ? STATE_PAUSE : STATE_STOP);
            }
        });
    }

    @Override
    public void onBufferingUpdate(int i) {

    }
}
