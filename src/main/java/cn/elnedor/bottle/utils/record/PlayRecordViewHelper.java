/*
 * Plays one row's voice clip at a time with a single MediaPlayer and animates that row's icon
 * while it plays. play always calls stop first, so at most one player and one animated row exist
 * at once. stop is the single teardown path shared by taps, completion and errors.
 */
package cn.elnedor.bottle.utils.record;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.model.bean.GotPwdGiftUser;
import cn.elnedor.bottle.utils.ToastUtil;

/**
 * 列表行的语音播放: 行的tag是GotPwdGiftUser, 播放它的voiceUrl, 播放时行内iv_play_record显示动画.
 * 再点同一行停止, 点别的行先停掉当前行
 */
public class PlayRecordViewHelper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private MediaPlayer mPlayer;
    private LinearLayout mPlayingView;

    public PlayRecordViewHelper(Context context) {
    }

    public void play(LinearLayout recordView) {
        // Captured before stop() clears mPlayingView, so tapping the playing row only stops it.
        boolean same = recordView == mPlayingView;
        stop();
        if (same) {
            return;
        }
        GotPwdGiftUser user = (GotPwdGiftUser) recordView.getTag();
        if (user == null || TextUtils.isEmpty(user.getVoiceUrl())) {
            ToastUtil.show("该录音已失效！");
            return;
        }
        mPlayingView = recordView;
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            mPlayer.setDataSource(user.getVoiceUrl());
            // Preparation is asynchronous and playback starts in onPrepared; the icon starts
            // animating here, before the audio begins.
            mPlayer.prepareAsync();
            setAnim(recordView, true);
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            try {
                // stop() throws IllegalStateException when the player is still idle, for example
                // after setDataSource failed. The exception is caught so that release still runs.
                mPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mPlayer.release();
            mPlayer = null;
        }
        if (mPlayingView != null) {
            setAnim(mPlayingView, false);
            mPlayingView = null;
        }
    }

    /**
     * Swaps the icon's background between the animated list and a still frame. Any running
     * animation is stopped first so the replaced drawable is not left animating.
     */
    private void setAnim(LinearLayout recordView, boolean play) {
        View icon = recordView.findViewById(R.id.iv_play_record);
        if (icon == null) {
            return;
        }
        if (icon.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) icon.getBackground()).stop();
        }
        icon.setBackgroundResource(play ? R.drawable.ani_audio_left : R.drawable.ic_audio_animation_left_3);
        if (play && icon.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) icon.getBackground()).start();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
