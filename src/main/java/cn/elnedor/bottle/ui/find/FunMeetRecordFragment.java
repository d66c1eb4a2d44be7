/*
 * Records a voice note of up to 60 seconds, lets the user play it back, and publishes it with
 * optional text of up to 80 characters under an article category. RecordHelper drives recording
 * through the listener callbacks. recordingState starts the progress ring and timer,
 * onRecordSucess stores the file and its duration, and onEndRecord switches the layout to
 * playback, re-record and submit. The flags mIsRecording and mIsPlaying, together with whether
 * mRecordFile still exists on disk, decide what a tap on the ring does and whether leaving the
 * screen must first be confirmed. The category comes from the arguments, from the presenter's
 * first result, or from a later category event.
 */
package cn.elnedor.bottle.ui.find;

import android.Manifest;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.core.SimpleCallback;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.ArticleAddTip;
import cn.elnedor.bottle.model.bean.ArticleCategory;
import cn.elnedor.bottle.presenter.ArticlePresenter;
import cn.elnedor.bottle.rx.RxTimer;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.utils.EditTextWatcher;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.MusicPlayer;
import cn.elnedor.bottle.utils.PermissionUtils;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.utils.record.RecordHelper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.RoundProgress;
import cn.elnedor.bottle.view.dialog.ConfirmDialog;
import cn.elnedor.bottle.view.dialog.DialogUtil;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own callback for the category list, permission results, the recorder, the player
 * and the add-tip lookup.
 */
public class FunMeetRecordFragment extends BaseFragment implements ObjectView<List<ArticleCategory>>,
        PermissionUtils.PermissionCheckCallBack, RecordHelper.RecordListener, MusicPlayer.OnPlayerListener,
        SimpleCallback<ArticleAddTip> {

    /**
     * Character limit passed to EditTextWatcher and shown in tv_num as count/limit.
     */
    public static final int MAX_SIGN_LENGTH = 80;
    @Inject
    private ArticlePresenter mArticlePresenter;
    @Bind(R.id.tv_title)
    private TextView tv_title;

    @Bind(R.id.tv_sub_title)
    private TextView tv_sub_title;

    @Bind(R.id.edt_content)
    private EditText edt_content;

    @Bind(R.id.tv_num)
    private TextView tv_num;

    @Bind(R.id.btn_record)
    private Button btn_record;
    @Bind(R.id.tv_tip)
    private TextView tv_tip;
    @Bind(R.id.btn_record_restart)
    private Button btn_record_restart;


    @Bind(R.id.btn_record_submit)
    private Button btn_record_submit;

    @Bind(R.id.pb_duration)
    private RoundProgress pb_duration;

    @Bind(R.id.tv_record_time)
    private TextView tv_record_time;

    @Bind(R.id.tv_record_tip)
    private TextView tv_record_tip;

    private RecordHelper mRecordHelper;
    /**
     * Set by onRecordSucess. resetRecord deletes the file but keeps the reference, so later checks
     * test exists() rather than null.
     */
    private File mRecordFile;
    /**
     * Duration reported by the recorder. submitVoicce sends it minus one.
     */
    private long mRecordTime;
    @Bind(R.id.iv_record_flag)
    private ImageView iv_record_flag;
    private boolean mIsRecording;

    private MusicPlayer mPlayer;

    private boolean mIsPlaying;

    /**
     * Recording limit in seconds. The ring works in milliseconds, so its max is MAXTIME * 1000 =
     * 60000.
     */
    private final int MAXTIME = 60;

    /**
     * Timer tick in milliseconds. Each tick count is multiplied by this to get elapsed
     * milliseconds.
     */
    private final int refreshTime = 100;

    /**
     * Zero or less means no category was passed in, so the presenter's first category is used
     * instead.
     */
    private long articleCategoryId;

    private RxTimer mTimer;

    @OnClick(R.id.btn_back)
    public void onClickFinish(View view) {
        // canFinsh may open a confirm dialog instead, and that dialog's OK button finishes the
        // activity itself.
        if (canFinsh()) {
            mActivity.finish();
        }
    }

    @OnClick(R.id.btn_right)
    public void onClickChange(View view) {
        // Blocks switching category while a recording is in progress.
        if (mIsRecording) {
            showMsg("正确录音");
            return;
        }
        UIJumper.OpenFunTypeByID(mActivity, 1, false);
    }

    @Override
    public String getTitleString() {
        return "趣相遇-录音";
    }

    @Override
    protected void initData() {
        super.initData();
        initRecordLayout();
        Bundle bundle = getArguments();
        articleCategoryId = bundle.getLong("articleCategoryId");
        // A positive id from the arguments comes with its own title and subtitle, so no lookup is
        // needed.
        if (articleCategoryId > 0) {
            tv_title.setText(bundle.getString("title"));
            tv_sub_title.setText(bundle.getString("subtitle"));
        } else {
            mArticlePresenter.getCategory(this, 1);
        }
        tv_num.setText("0/" + MAX_SIGN_LENGTH);
        initSignEditText();
        // Fetches the tip text, which arrives in onResult and is written to tv_tip.
        mArticlePresenter.getAddVdata(this);
    }

    private void initSignEditText() {
        edt_content.addTextChangedListener(new EditTextWatcher(edt_content, MAX_SIGN_LENGTH, new EditTextWatcher.OnCallBack() {
            @Override
            public void onListeren(int remainLength, int maxLength) {
                // Shows the watcher's first value over the limit, for example 12/80.
                tv_num.setText(remainLength + "/" + maxLength);
            }
        }));
        edt_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true, consuming the action, only for events from the Enter key; other
                // editor actions fall through.
                return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }
        });
    }

    @OnClick(R.id.btn_record)
    public void onClickRecord(View view) {
        // Hands both the storage and audio permissions, plus the prompt texts, to
        // DialogUtil.klDialog; its callback hides the record button and starts recording.
        DialogUtil.klDialog(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, getString(R.string.per_tip_title), getString(R.string.per_tip_content1), getString(R.string.per_tip_error1), () -> {
            ViewUtils.gone(btn_record, true);
            startRecord();
        });
    }

    @OnClick(R.id.btn_record_restart)
    public void onClickReRecord(View view) {
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        // The layout is reset and the file deleted only on confirmation; cancel leaves the
        // recording intact.
        dialog.setMessage("重新录制将会删除此条录音，确定要重新录制吗？")
                .setPositiveButton(getString(R.string.common_ok),
                        getResources().getColor(R.color.blue_2dd5f6),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                resetRecord();

                            }
                        }).setNegativeButton(getString(R.string.common_cancel), null).show();
    }

    @OnClick(R.id.btn_record_submit)
    public void onClickSubmit(View view) {
        // A recording cleared by the re-record dialog leaves mRecordFile set but deleted, which
        // the exists() check catches.
        if (mRecordFile == null || !mRecordFile.exists()) {
            showMsg("录音文件不存在，请重新录音");
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setTitle("温馨提示");
        dialog.setMessage("为防手滑误点，请确认录音满意后再发送哦！")
                .setPositiveButton("确认发送",
                        getResources().getColor(R.color.blue_2dd5f6),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                submitVoicce();
                            }
                        }).setNegativeButton("去检查一下", null).show();
    }

    private void submitVoicce() {
        // On success, shows a message, finishes this screen and opens the logged-in user's fun
        // page; a failed save gives no feedback here.
        mArticlePresenter.save(new ObjectView<String>() {
            @Override
            public void updateObj(String list, boolean isSuccess) {
                if (isSuccess) {
                    showMsg("发布成功！");
                    mActivity.finish();
                    UIJumper.OpenFunByUID(mActivity, UserDM.getInstance().getLoginUser().getUid());
                }
            }
        }, articleCategoryId, edt_content.getText().toString(),
                mRecordFile, mRecordTime - 1);
    }

    private void initRecordLayout() {
        tv_record_tip.setText("点击开始录音，最多录制60秒");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.OnUpdateArticleCategoryEvent event) {
        ArticleCategory category = event.category;
        updateCategory(category);
    }

    private void updateCategory(ArticleCategory category) {
        // A null category leaves the titles and the id unchanged.
        if (category == null) {
            return;
        }
        tv_title.setText(category.getTitle());
        tv_sub_title.setText(category.getSubTitle());
        articleCategoryId = category.getId();
    }

    @Override
    public void updateObj(List<ArticleCategory> list, boolean isSuccess) {
        // Only the first category of a successful, non-empty result is used.
        if (isSuccess && list != null && list.size() > 0) {
            ArticleCategory category = list.get(0);
            updateCategory(category);
        }
    }

    @Override
    public void onHasPermission(String[] permissions) {
        // Same start-up as the klDialog callback in onClickRecord.
        ViewUtils.gone(btn_record, true);
        startRecord();
    }

    @Override
    public void onUserHasAlreadyTurnedDown(String[] permissions) {
        // Both refusal cases re-request the same permissions with request code 0.
        PermissionUtils.checkAndRequestMorePermission(mActivity, permissions, 0);
    }

    @Override
    public void onUserHasAlreadyTurnedDownAndDontAsk(String[] permissions) {
        PermissionUtils.checkAndRequestMorePermission(mActivity, permissions, 0);
    }

    @Override
    public boolean canFinsh() {
        // The checks run in order. An active recording asks whether to discard it, and playback or
        // a recording still on disk asks whether to discard the unsent note. Only otherwise are
        // the player stopped and the base class consulted.
        if (mIsRecording) {
            showExitDialog();
            return false;
        }
        if (mIsPlaying || (mRecordFile != null && mRecordFile.exists())) {
            showExitDialog1();
            return false;
        }
        releasePlayer();
        deleteRecordFile();
        return super.canFinsh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fun_meet_record;
    }

    private void showExitDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage("正在录音，是否放弃录音？")
                .setPositiveButton(getString(R.string.common_ok),
                        getResources().getColor(R.color.blue_2dd5f6),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // Stops the recorder, deletes any stored file and finishes. A file
                                // delivered afterwards is deleted by onRecordSucess because the
                                // activity is then finishing.
                                stopRecord();
                                deleteRecordFile();
                                mActivity.finish();
                            }
                        }).setNegativeButton(getString(R.string.common_cancel), null).show();
    }

    private void showExitDialog1() {
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage("录音尚未提交，是否放弃录音？")
                .setPositiveButton(getString(R.string.common_ok),
                        getResources().getColor(R.color.blue_2dd5f6),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // Stops the timer and player and resets the status before deleting
                                // the file the player was reading.
                                stopPlay();
                                onStopPlayStatus();
                                deleteRecordFile();
                                mActivity.finish();
                            }
                        }).setNegativeButton(getString(R.string.common_cancel), null).show();
    }

    private void resetRecord() {

        // Restores the initial layout: the tip and record button visible, the ring, flag and both
        // action buttons hidden, and the time text cleared.
        ViewUtils.gone(tv_record_tip, false);

        ViewUtils.gone(btn_record_restart, true);

        ViewUtils.gone(btn_record_submit, true);

        ViewUtils.gone(pb_duration, true);

        ViewUtils.gone(iv_record_flag, true);

        ViewUtils.gone(btn_record, false);
        tv_record_time.setText("");

        deleteRecordFile();
    }

    private void deleteRecordFile() {
        if (mRecordFile != null && mRecordFile.exists()) {
            mRecordFile.delete();
            L.d("delete file! " + mRecordFile.getAbsolutePath());
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            // Only stops the player; the instance is kept for reuse.
            mPlayer.stop();
        }
    }

    private String getProgress(int p, int max) {
        // Scales elapsed milliseconds to seconds. For example, p = 12300 and max = 60000 give
        // 12300 * 60 / 60000 = 12, shown as 12", while p = 4500 gives 4, padded to 04".
        int value = p * MAXTIME / max;
        return (value < 10 ? "0" : "") + value + "\"";
    }

    private void initRecordTime() {
        // Called from recordingState each time a recording starts. It builds a new timer and
        // reattaches the ring's click listener.
        mIsRecording = true;
        ViewUtils.gone(pb_duration, false);

        ViewUtils.gone(iv_record_flag, false);
        tv_record_tip.setVisibility(View.INVISIBLE);
        iv_record_flag.setImageResource(R.drawable.ic_record_stop);

        pb_duration.setMaxProgress(MAXTIME * 1000);
        pb_duration.setProgress(0);

        mTimer = new RxTimer();
        mTimer.interval(refreshTime, new RxTimer.IRxNext() {
            @Override
            public void doNext(long number) {
                // The tick count times 100 gives elapsed milliseconds. At count 601 this is 60100,
                // above 60000, so it is clamped to the max and the recording is stopped.
                int i = (int) (number * refreshTime);
                if (i > pb_duration.getMaxProgress()) {
                    i = pb_duration.getMaxProgress();
                    stopRecord();
                }
                pb_duration.setProgress(i);
                tv_record_time.setText(getProgress(i, pb_duration.getMaxProgress()));
            }
        });

        pb_duration.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsRecording) {
                    // A tap stops recording only after the ring shows at least 3000 ms, so a note
                    // cannot be ended by a tap within its first three seconds.
                    if (pb_duration.getProgress() >= 3000) {
                        stopRecord();
                    }
                } else {
                    // After recording, taps toggle playback of the stored file; with no file, they
                    // do nothing.
                    if (mRecordFile == null) {
                        return;
                    }
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        stopPlay();
                        onStopPlayStatus();
                    } else {
                        playRecord();
                        onPlayStatus();
                    }
                }
            }
        });
    }

    private void startRecord() {
        // A new helper is created per recording; its callbacks reach this fragment through the
        // RecordListener methods.
        mRecordHelper = new RecordHelper(mActivity, mActivity.getWindow(), null, this);
        mRecordHelper.setLimitTime(false);
        mRecordHelper.startRecord();
    }

    private void playRecord() {
        if (mRecordFile == null || !mRecordFile.exists()) {
            return;
        }
        String path = mRecordFile.getAbsolutePath();
        // The player is created once and then reused.
        if (mPlayer == null) {
            mPlayer = new MusicPlayer(this);
        }
        mPlayer.playUrl(path);
        mPlayer.play();
    }

    private void onPlayStatus() {
        // Releases the recording timer or any earlier one, so only this timer drives the ring.
        // During playback, progress is clamped at the max but nothing is stopped.
        if (mTimer != null) {
            mTimer.release();
        }
        mTimer = new RxTimer();
        mTimer.interval(refreshTime, new RxTimer.IRxNext() {
            @Override
            public void doNext(long number) {
                int i = (int) (number * refreshTime);
                if (i > pb_duration.getMaxProgress()) {
                    i = pb_duration.getMaxProgress();
                }
                pb_duration.setProgress(i);
                tv_record_time.setText(getProgress(i, pb_duration.getMaxProgress()));
            }
        });
        mIsPlaying = true;
        // The re-record and submit buttons stay hidden while the note plays.
        ViewUtils.gone(btn_record_restart, true);
        ViewUtils.gone(btn_record_submit, true);

        iv_record_flag.setImageResource(R.drawable.ic_record_stop);
    }

    private void stopRecord() {
        if (mRecordHelper != null) {
            mRecordHelper.onEndAudioRecord(false);
        }
    }

    private void stopPlay() {
        if (mTimer != null) {
            // Clears and releases the timer, then pauses and resets the player.
            mTimer.clear();
            mTimer.release();
        }

        if (mPlayer != null) {
            mPlayer.pauseAndReset();
        }
    }

    private void onStopPlayStatus() {
        if (mTimer != null) {
            mTimer.release();
        }

        mIsPlaying = false;
        ViewUtils.gone(btn_record_restart, false);
        ViewUtils.gone(btn_record_submit, false);

        iv_record_flag.setImageResource(R.drawable.ic_record_play);
    }

    /**
     * Runs from onEndRecord: stops the ring's timer and offers playback, re-record and submit.
     */
    private void recordFinish() {
        if (mTimer != null) {
            mTimer.release();
        }
        mIsRecording = false;
        ViewUtils.gone(btn_record_restart, false);
        ViewUtils.gone(btn_record_submit, false);

        iv_record_flag.setImageResource(R.drawable.ic_record_play);
    }

    @Override
    public void onRecordSucess(File file, long time) {
        this.mRecordFile = file;
        this.mRecordTime = time;
        // If the host is already finishing, nothing can submit the file, so it is deleted at once.
        if (mActivity != null && mActivity.isFinishing()) {
            deleteRecordFile();
        }
    }

    @Override
    public void onEndRecord() {
        recordFinish();
    }

    @Override
    public void onStartRecord() {

    }

    @Override
    public void recordingState() {
        initRecordTime();
    }

    @Override
    public void cancelState() {
        // Only clears the flag; the layout is not changed here.
        mIsRecording = false;
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onMusicStop() {
        // Skipped once the host is gone or finishing. Otherwise the reset is posted with
        // runOnUiThread because it touches views.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopPlay();
                onStopPlayStatus();
            }
        });
    }

    @Override
    public void onPlayTime(int ms) {
        mIsPlaying = true;
    }

    @Override
    public void onResult(boolean isSuccess, ArticleAddTip object) {
        // A missing result or note leaves tv_tip's current text in place.
        if (object == null || object.getAddVoiceNote() == null) {
            return;
        }
        tv_tip.setText(object.getAddVoiceNote());
    }
}
