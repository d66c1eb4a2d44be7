/*
 * Wraps one MediaPlayer that plays from a URL or path string or from an asset descriptor, and
 * polls it every 500 ms from a Timer. While the player is playing, each tick posts to a Handler,
 * which reports elapsed whole seconds to the OnPlayerListener. When playback has started, is not
 * paused and the player has stopped playing, the tick treats it as finished and calls
 * onCompletion. onCompletion notifies onMusicStop once per playback, guarded by isPlayEnd. stop
 * releases the player and cancels the timer, so the instance cannot play again afterwards.
 */
package cn.elnedor.bottle.utils;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音频播放类
 */
public class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    public MediaPlayer mediaPlayer;
    private Timer mTimer = new Timer();
    private OnPlayerListener mListener;
    /**
     * isStart enables end detection in the timer, isPause suppresses it, and isPlayEnd makes the
     * end report happen once.
     */
    private boolean isPause = false, isStart = false, isPlayEnd = false;
    private String mMusciUrl;

    public MusicPlayer(OnPlayerListener mListener) {
        this.mListener = mListener;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first tick runs at once and then every 500 ms on the Timer's own background thread,
        // not the caller's.
        mTimer.schedule(timerTask, 0, 500);
    }

    public void setOnPlayerListener(OnPlayerListener listener) {
        mListener = listener;
    }

    public void playUrl(String videoUrl) {
        playUrl(videoUrl, false);
    }

    public void playUrl(String videoUrl, boolean isAsync) {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        // A paused track with the same URL is resumed from its position instead of being reloaded.
        if (isPause && videoUrl.equals(mMusciUrl)) {
            play();
            return;
        }
        try {
            isPause = false;
            isPlayEnd = false;
            isStart = false;
            mMusciUrl = videoUrl;
            if (mediaPlayer == null) {
                return;
            }
            // reset returns the player to its idle state so setDataSource is accepted whatever
            // state it was in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoUrl);
            // prepareAsync returns at once and playback begins in onPrepared; prepare blocks the
            // calling thread until the source is ready.
            prepare(isAsync);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void playUrl(AssetFileDescriptor fileDescriptor, boolean isAsync) {
        if (fileDescriptor == null) {
            return;
        }
        try {
            isPause = false;
            isPlayEnd = false;
            isStart = false;
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            prepare(isAsync);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void prepare(boolean isAsync) throws IllegalStateException, IOException {
        if (isAsync) {
            mediaPlayer.prepareAsync();
        } else {
            mediaPlayer.prepare();
        }
    }

    public boolean isPlaying() {
        boolean flag = false;
        if (mediaPlayer != null) {
            flag = mediaPlayer.isPlaying();
        }
        return flag;
    }

    public boolean isPause() {
        return isPause;
    }

    /**
     * Requires a live player; after stop the field is null.
     */
    public void play() {
        isPause = false;
        isStart = true;
        isPlayEnd = false;
        mediaPlayer.start();
    }

    /**
     * Setting isPause keeps the timer from mistaking the paused, silent player for a finished one.
     */
    public void pause() {
        L.d("pause play music...");
        mediaPlayer.pause();
        isPause = true;
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mTimer.cancel();
    }

    /**
     * isPause is left unchanged here, so if isStart is true the next tick sees a stopped player
     * and calls onCompletion.
     */
    public void pauseAndReset() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The parameter shadows the field but refers to the player this class created.
        mediaPlayer.start();
        L.d("onPrepared");
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The timer keeps calling this every tick while the player is stopped, so this guard
        // limits the end report to one until a new play or load clears isPlayEnd.
        if (isPlayEnd) {
            return;
        }
        L.d("music has play end..." + isPause);
        isPlayEnd = true;
        isStart = false;
        if (null != mListener) {
            mListener.onMusicStop();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        if (null != mListener) {
            mListener.onBufferingUpdate(i);
        }
    }

    /**
     * Exceptions are caught so that one failing poll does not end the repeating task.
     */
    TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }
            try {
                if (mediaPlayer.isPlaying()) {
                    handler.sendEmptyMessage(0);
                } else if (isStart && !isPause && !mediaPlayer.isPlaying()) {
                    // Called from the timer thread, so onMusicStop is delivered on that thread
                    // rather than the Handler's.
                    onCompletion(mediaPlayer);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * handleMessage runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // onPrepared does not set isStart, so the first progress tick marks playback as
            // started and turns on end detection.
            if (!isStart) {
                isStart = true;
            }
            if (mediaPlayer != null) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                if (duration > 0 && position <= duration && mListener != null) {
                    // Milliseconds are floored to seconds and 0 is reported as 1, e.g. 999 ms
                    // gives 1 and 2500 ms gives 2.
                    position = position / 1000;
                    mListener.onPlayTime(position > 0 ? position : 1);
                }
            }
        }
    };

    public interface OnPlayerListener {

        void onPlayTime(int currentTime);

        void onMusicStop();

        void onBufferingUpdate(int i);
    }
}
