/*
 * Shows one question and its answer, loaded through QuestionPresenter using the question id passed
 * in the fragment arguments, and lets the user act on it. When isAaskMe is set and the question is
 * still pending, a bottom panel records a voice answer through RecordHelper. RxTimer ticks every
 * 100 ms drive the RoundProgress ring and the time label, and the user can then replay the
 * recording, redo it or upload it. Answered questions instead play the answer's voice from its
 * URL, and each player event becomes a WHAT_* message on mHandler that switches the play, pause,
 * buffer and stop UI. The flags mIsRecording and mIsPlaying, together with mRecordFile, decide in
 * canFinsh whether leaving the screen first asks for confirmation.
 */
package cn.elnedor.bottle.ui.question;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.model.bean.Answer;
import cn.elnedor.bottle.model.bean.QuestionInit;
import cn.elnedor.bottle.presenter.QuestionPresenter;
import cn.elnedor.bottle.rx.RxTimer;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.ui.base.QuestionPraiseView;
import cn.elnedor.bottle.ui.base.QuestionsView;
import cn.elnedor.bottle.utils.DensityUtil;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.MusicPlayer;
import cn.elnedor.bottle.utils.PermissionUtils;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.utils.record.RecordHelper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.RoundProgress;
import cn.elnedor.bottle.view.dialog.BottomPopDialog;
import cn.elnedor.bottle.view.dialog.ConfirmDialog;
import cn.elnedor.bottle.view.dialog.DialogUtil;

import java.io.File;

/**
 * Acts as the presenter's view through update and rejectAnswer, and as the RecordHelper listener
 * for the recording lifecycle. It is also the MusicPlayer listener only when replaying its own
 * recording; the answer voice player gets a separate anonymous listener.
 */
public class QuestionDetailsFragment  extends BaseFragment implements QuestionsView,
        RecordHelper.RecordListener,MusicPlayer.OnPlayerListener, PermissionUtils.PermissionCheckCallBack, QuestionPraiseView {
    /**
     * Every server request goes through this presenter, with this fragment or an anonymous view
     * passed in to receive the result.
     */
    @Inject
    private QuestionPresenter mPresenter;

    @Bind(R.id.tv_name)
    private TextView tv_name;
    @Bind(R.id.tv_time)
    private TextView tv_time;
    @Bind(R.id.iv_avator)
    private ImageView iv_avator;

    @Bind(R.id.tv_content)
    private TextView tv_content;
    @Bind(R.id.tv_tip)
    private TextView tv_tip;

    @Bind(R.id.tv_status)
    private TextView tv_status;

    @Bind(R.id.btn_refuse)
    private TextView btn_refuse;
    @Bind(R.id.tv_praise)
    private TextView tv_praise;
    @Bind(R.id.tv_question_tip)
    private TextView tv_question_tip;
    @Bind(R.id.btn_record)
    private Button btn_record;

    @Bind(R.id.iv_record_flag)
    private ImageView iv_record_flag;
    @Bind(R.id.pb_duration)
    private RoundProgress pb_duration;
    @Bind(R.id.rl_bottom)
    private View rl_bottom;
    @Bind(R.id.tv_record_time)
    private TextView tv_record_time;

    @Bind(R.id.btn_record_submit)
    private Button btn_record_submit;
    @Bind(R.id.btn_record_restart)
    private Button btn_record_restart;

    @Bind(R.id.tv_record_tip)
    private TextView tv_record_tip;

    @Bind(R.id.tv_flag)
    private TextView tv_flag;

    @Bind(R.id.rl_vioce)
    private RelativeLayout rl_vioce;
    @Bind(R.id.rl_video)
    private RelativeLayout rl_video;

    @Bind(R.id.line_bottom)
    private View line_bottom;

    @Bind(R.id.tv_duration)
    private TextView tv_duration;
    @Bind(R.id.iv_video)
    private ImageView iv_video;
    @Bind(R.id.tv_video_status)
    private TextView tv_video_status;
    @Bind(R.id.iv_avator_answer)
    private ImageView iv_avator_answer;


    /**
     * Read once in onCreate; the menu button only acts when it is greater than zero.
     */
    private long questionId;
    /**
     * Read from the "askme" argument. It selects the recording panel for pending questions, hides
     * that panel for answered ones and blocks praising.
     */
    private boolean isAaskMe;

    /**
     * A new helper is built on every startRecord, so stopRecord acts only on the latest recording.
     */
    private RecordHelper mRecordHelper;

    /**
     * Shared by the recording progress and the replay progress; each new use releases the previous
     * timer first.
     */
    private RxTimer mTimer;

    /**
     * Shared by two paths: playRecord creates it with this fragment as listener, while
     * startPlayVoice replaces it with its own listener whenever playback is not a resume.
     */
    private MusicPlayer mPlayer;
    private boolean mIsRecording;
    private boolean mIsPlaying;


    /**
     * Set only by onRecordSucess. deleteRecordFile removes the file on disk but keeps this
     * reference, so later checks rely on exists().
     */
    private File mRecordFile;
    private long mRecordTime;
    /**
     * The last answer passed to update; the praise click and notifyAnswer read its praise state
     * from here.
     */
    private Answer mAnswer;


    /**
     * Shows and sizes the toolbar's more-menu button at 18 by 20 dp. The cast requires the
     * button's parent to use LinearLayout.LayoutParams, otherwise it throws ClassCastException.
     */
    private void initTitleMenu() {
        Button btn_menu = (Button) mActivity.getToolbar().findViewById(R.id.btn_title_menu);
        btn_menu.setVisibility(View.VISIBLE);
        btn_menu.setBackgroundResource(R.drawable.ic_menu_more);
        int mPadding = (int) getResources().getDimensionPixelSize(R.dimen.px_38_dp);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn_menu.getLayoutParams();
        layoutParams.width = DensityUtil.dp2px(mActivity, 18);
        layoutParams.height = DensityUtil.dp2px(mActivity, 20);
        layoutParams.rightMargin = mPadding;
        btn_menu.setLayoutParams(layoutParams);
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the argument is missing, getLong returns 0, so the menu stays inert.
                if(questionId>0)
                showMoreDialog();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_question_details;
    }

    @Override
    public String getTitleString() {
        return "问题详情";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; missing keys fall back to false and 0.
        isAaskMe = getArguments().getBoolean("askme");
        questionId = getArguments().getLong("questionId");
    }

    @Override
    protected void initData() {
        // The menu is set up first; passing false to refreshQuestion loads the question without
        // touching any recording file.
        super.initData();
        initTitleMenu();
        refreshQuestion(false);
    }

    @OnClick(R.id.btn_refuse)
    public void onClickReject(View v) {
        // Only asks for confirmation here; the reject request is sent from the dialog's positive
        // button.
        showDialog(questionId);
    }


    @OnClick(R.id.btn_record)
    public void onClickRecord(View v) {
        LogUtil.d("onClickRecord=====");
        // Asks for storage and audio permissions. The callback hides the record button and then
        // starts recording.
        DialogUtil.klDialog(getContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"}, getString(R.string.per_tip_title), "开启存储、录音权限，以便您可以录音回答问题", getString(R.string.per_tip_error1), () -> {
            ViewUtils.gone(btn_record, true);
            startRecord();
        });

    }

    @OnClick(R.id.btn_record_submit)
    public void onClickSubmit(View v) {
        // The recording may never have finished or may have been deleted by a re-record, so the
        // file is checked on disk before anything is sent.
        if (mRecordFile == null || !mRecordFile.exists()) {
            showMsg("录音文件不存在，请重新录音");
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setTitle("温馨提示");
        dialog.setMessage("为防手滑误点，请确认录音满意后再发送哦！")
                .setPositiveButton("确认发送", getResources().getColor(R.color.blue_2dd5f6), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        submitAnswer();
                    }
                })
                .setNegativeButton("去检查一下", null)
                .show();
    }
    /**
     * Uploads the file with a duration one less than the reported time; for example, a reported 8
     * is sent as 7.
     */
    private void submitAnswer() {
        mPresenter.answerUpload(this,questionId,mRecordTime-1,mRecordFile);
    }

    @OnClick(R.id.btn_record_restart)
    public void onClickReRecord(View v) {
        // Re-recording deletes the current file, so it needs confirmation first.
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage("重新录制将会删除此条录音，确定要重新录制吗？")
                .setPositiveButton(getString(R.string.common_ok), getResources().getColor(R.color.blue_2dd5f6), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        resetRecord();
                    }
                })
                .setNegativeButton(getString(R.string.common_cancel), null)
                .show();

    }


    /**
     * The id is captured as final for the listener, and the presenter receives this fragment as
     * its view.
     */
    private void showDialog(final long id) {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage("确定不回答这个问题？")
                .setPositiveButton(getString(R.string.common_ok), getResources().getColor(R.color.blue_2dd5f6), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        mPresenter.rejectAnswer(QuestionDetailsFragment.this, id);
                    }
                })
                .setNegativeButton(getString(R.string.common_cancel), null)
                .show();
    }


    /**
     * Shown by canFinsh while recording. Confirming stops the recorder and finishes the activity
     * directly, not through canFinsh.
     */
    private void showExitDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage("正在录音，是否放弃录音？")
                .setPositiveButton(getString(R.string.common_ok), getResources().getColor(R.color.blue_2dd5f6), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        stopRecord();
                        mActivity.finish();
                    }
                })
                .setNegativeButton(getString(R.string.common_cancel), null)
                .show();
    }

    /**
     * Shown when a replay is running or an unsent file exists. Confirming stops the replay,
     * restores the buttons, deletes the file and finishes the activity.
     */
    private void showExitDialog1() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage("录音尚未提交，是否放弃录音？")
                .setPositiveButton(getString(R.string.common_ok), getResources().getColor(R.color.blue_2dd5f6), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        stopPlay();
                        onStopPlayStatus();
                        deleteRecordFile();
                        mActivity.finish();
                    }
                })
                .setNegativeButton(getString(R.string.common_cancel), null)
                .show();
    }


    /**
     * Returns the bottom panel to its start state: the tip and the record button are shown, the
     * progress, flag, submit and restart controls are hidden, and the time is cleared.
     */
    private void resetRecord() {
        ViewUtils.gone(tv_record_tip, false);
        ViewUtils.gone(btn_record_restart, true);
        ViewUtils.gone(btn_record_submit, true);
        ViewUtils.gone(pb_duration, true);
        ViewUtils.gone(iv_record_flag, true);
        ViewUtils.gone(btn_record, false);
        tv_record_time.setText("");

        deleteRecordFile();

    }

    /**
     * With need set, the local recording is deleted right after the request is issued, without
     * waiting for the response.
     */
    public void refreshQuestion(boolean need) {
        mPresenter.getQuestion(this, questionId);
        if (need)
            deleteRecordFile();
    }

    @Override
    public void initQuestion(QuestionInit obj) {

    }

    /**
     * Marks the question as refused in place, drops the status drawable and hides the refuse
     * button and the recording panel.
     */
    @Override
    public void rejectAnswer() {
        tv_status.setText("已拒绝");
        tv_status.setCompoundDrawables(null, null, null, null);
        tv_status.setTextColor(getResources().getColor(R.color.gray_999999));
        ViewUtils.gone(btn_refuse, true);
        ViewUtils.gone(rl_bottom, true);
    }

    @Override
    public void update(final Answer answer) {
        // A null answer leaves every view unchanged and keeps the previous mAnswer.
        if(answer==null)return;
        mAnswer = answer;
        tv_name.setText(answer.getNickname());
        tv_time.setText(answer.getCreateTimeStr());
        tv_praise.setText(answer.getPraiseCount() + "");
        QuestionViewUtil.updatePraise(tv_praise, answer.isPraise());
        tv_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the current mAnswer's praise state but praises the id of the answer
                // captured at bind time, with type 0.
                if(!mAnswer.isPraise() && !isAaskMe){
                    praiseAnswer(0,answer.getAnswerId());
                }

            }
        });
        ImageLoader.loadRoundImg(mActivity, iv_avator, answer.getHeadUrl(), 8);

        // A private answer shows tv_flag and puts two ideographic spaces before the title.
        if (answer.isPublic()) {
            ViewUtils.gone(tv_flag, true);
            tv_content.setText(answer.getTitle());

        } else {
            ViewUtils.gone(tv_flag, false);
            tv_content.setText("　　" + answer.getTitle());
        }
        int payPlayCount = answer.getPayPlayCount();
        // The tip is cleared when the count is zero or negative, so a stale value from an earlier
        // update does not remain.
        if (payPlayCount > 0) {
            tv_tip.setText(payPlayCount + "偷偷听");
        } else {
            tv_tip.setText("");
        }

        // There are three cases: answered shows praise and the voice player; refused shows only
        // the status; pending shows either the recording panel with a diamond count or the status
        // in green.
        if (answer.isAnswered()) {
            ViewUtils.gone(tv_praise, false);
            ViewUtils.gone(line_bottom, false);
            tv_status.setTextColor(getResources().getColor(R.color.gray_999999));
            // For the user the question was asked, an answered question hides the recording panel,
            // the refuse button and the status.
            if (isAaskMe) {
                ViewUtils.gone(rl_bottom, true);
                ViewUtils.gone(btn_refuse, true);
                ViewUtils.gone(tv_status, true);
            }
            initVoiceLayout(answer);
        } else if (answer.isRefused()) {
            ViewUtils.gone(tv_praise, true);
            ViewUtils.gone(line_bottom, true);
            tv_status.setText(answer.getStatusStr());
            tv_status.setTextColor(getResources().getColor(R.color.gray_999999));
        } else {
            ViewUtils.gone(tv_praise, true);
            ViewUtils.gone(line_bottom, true);
            if (isAaskMe) {
                initAskLayout(answer);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_me_income_list);
                // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
                // drawable's minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_status.setCompoundDrawables(null, null, drawable, null);
                tv_status.setText(answer.getDiamondCount() + "钻石");
                tv_status.setTextColor(getResources().getColor(R.color.blue_2dd5f6));
            } else {
                tv_status.setText(answer.getStatusStr());
                tv_status.setTextColor(getResources().getColor(R.color.color_green_00d3a9));
            }
        }

    }

    /**
     * Makes the refuse button and the recording panel visible, and fills in the answer note and
     * the 60-second tip.
     */
    private void initAskLayout(Answer answer) {
        ViewUtils.gone(btn_refuse, false);
        ViewUtils.gone(rl_bottom, false);

        tv_question_tip.setText(answer.getAnswerNote());
        tv_record_tip.setText("点击开始录音，最多录制60秒");
    }

    /**
     * Shows the voice row with its duration in seconds and the idle icon, then wires a click that
     * acts on mCurrentStatus.
     */
    private void initVoiceLayout(final Answer answer) {
        ViewUtils.gone(rl_vioce, false);
        tv_duration.setText(answer.getDuration()+"\"");

        iv_video.setBackgroundResource(R.drawable.ic_audio_animation_left_3);
        ImageLoader.loadRoundImg(mActivity, iv_avator_answer, answer.getAnswerHeadUrl(), 8);
        rl_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // STOP starts a new playback, PLAY pauses and posts PAUSE right away, and PAUSE
                // resumes. During BUFFER the click does nothing, and rl_video is disabled then
                // anyway.
                if (mCurrentStatus == WHAT_STOP) {
                    startPlayVoice(answer.getVoiceUrl(),false);
                } else if (mCurrentStatus == WHAT_PLAY) {
                    pausePlayVoice();
                    mHandler.sendEmptyMessage(WHAT_PAUSE);
                } else if (mCurrentStatus == WHAT_PAUSE) {
                    startPlayVoice(answer.getVoiceUrl(),true);
                }
            }
        });
    }


    /**
     * Runs from recordingState. It sets mIsRecording, caps the ring at MAXTIME seconds and starts
     * a 100 ms ticker.
     */
    private void initRecordTime() {
        mIsRecording = true;
        ViewUtils.gone(pb_duration, false);
        ViewUtils.gone(iv_record_flag, false);
        tv_record_tip.setVisibility(View.INVISIBLE);
        iv_record_flag.setImageResource(R.drawable.ic_record_stop);
        // progress is counted in milliseconds
        pb_duration.setMaxProgress(MAXTIME * 1000);
        pb_duration.setProgress(0);

        mTimer = new RxTimer();
        mTimer.interval(refreshTime, new RxTimer.IRxNext() {
            @Override
            public void doNext(long number) {

                // Tick 25 gives 2500, so the ring shows 2.5 s and the label shows 02".
                int currentProgress = (int) (number * refreshTime);
                // Tick 601 gives 60100, which is above 60000, so it is clamped and recording
                // stops. Later ticks call stopRecord again until recordFinish releases the timer.
                if (currentProgress > pb_duration.getMaxProgress()) {
                    currentProgress = pb_duration.getMaxProgress();
                    stopRecord();
                }
                pb_duration.setProgress(currentProgress);
                tv_record_time.setText(getProgress(currentProgress, pb_duration.getMaxProgress()));
            }
        });

        // The same ring acts as stop button while recording and as a play/stop toggle for the
        // finished recording.
        pb_duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsRecording) {
                    // a recording must last at least three seconds
                    if (pb_duration.getProgress() >= 3000) {
                        stopRecord();
                    }
                } else {
                    if (mRecordFile != null) {
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            stopPlay();
                            onStopPlayStatus();
                        } else {
                            playRecord();
                            onPlayStatus();
                        }
                    }
                }
            }
        });
    }

    /**
     * MAXTIME is in seconds and refreshTime is the tick period. The WHAT_* codes serve both as
     * Message.what values and as values of mCurrentStatus.
     */
    private final int MAXTIME=60;
    private final int refreshTime=100;
    private final int WHAT_PLAY=1;
    private final int WHAT_PAUSE=2;
    private final int WHAT_BUFFER=3;
    private final int WHAT_STOP=4;

    /**
     * Starts at STOP so the first tap on the voice row begins playback; only handleMessage changes
     * it.
     */
    private int mCurrentStatus=WHAT_STOP;

    @Override
    public void onStartRecord() {

    }

    /**
     * The fragment's own timer, not RecordHelper, enforces the MAXTIME limit.
     */
    private void startRecord() {
        LogUtil.d("onClickRecord=====startRecord");
        mRecordHelper = new RecordHelper(mActivity, mActivity.getWindow(), null, this);
        mRecordHelper.setLimitTime(false);
        mRecordHelper.startRecord();
    }

    /**
     * Does nothing if recording was never started.
     */
    private void stopRecord() {
        if (mRecordHelper != null) {
            mRecordHelper.onEndAudioRecord(false);
        }
    }

    /**
     * Clears and releases the timer and resets the player; the UI is updated separately in
     * onStopPlayStatus.
     */
    private void stopPlay() {
        if (mTimer != null) {
            mTimer.clear();
            mTimer.release();
        }
        if (mPlayer != null)
            mPlayer.pauseAndReset();
    }

    /**
     * Called only for replays started by playRecord. The work is posted to the UI thread and
     * skipped once the activity is finishing.
     */
    @Override
    public void onMusicStop() {
       if(mActivity!=null&& !mActivity.isFinishing()){
           mActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   stopPlay();
                   onStopPlayStatus();
               }
           });

       }
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    /**
     * Any play-time report marks replay as active, which canFinsh checks.
     */
    @Override
    public void onPlayTime(int time) {
        mIsPlaying = true;
    }

    /**
     * Stopping the replay brings back the submit and restart buttons and shows the play icon on
     * the ring.
     */
    private void onStopPlayStatus() {
        if (mTimer != null)
            mTimer.release();
        mIsPlaying = false;
        ViewUtils.gone(btn_record_restart, false);
        ViewUtils.gone(btn_record_submit, false);
        iv_record_flag.setImageResource(R.drawable.ic_record_play);
    }

    /**
     * Starts a new timer from zero so the ring follows the replay. Unlike recording, it only
     * clamps at the maximum and never stops anything. The submit and restart buttons are hidden
     * while the replay runs.
     */
    private void onPlayStatus() {
        if (mTimer != null)
            mTimer.release();

        mTimer = new RxTimer();
        mTimer.interval(refreshTime, new RxTimer.IRxNext() {
            @Override
            public void doNext(long number) {

                int currentProgress = (int) (number * refreshTime);
                if (currentProgress > pb_duration.getMaxProgress()) {
                    currentProgress = pb_duration.getMaxProgress();
                }
                pb_duration.setProgress(currentProgress);
                tv_record_time.setText(getProgress(currentProgress, pb_duration.getMaxProgress()));
            }
        });

        mIsPlaying = true;
        ViewUtils.gone(btn_record_restart, true);
        ViewUtils.gone(btn_record_submit, true);
        iv_record_flag.setImageResource(R.drawable.ic_record_stop);
    }

    /**
     * Only stores the result; the UI changes come with onEndRecord.
     */
    @Override
    public void onRecordSucess(final File file, final long time) {
        mRecordFile = file;
        mRecordTime = time;
    }

    @Override
    public void onEndRecord() {
        recordFinish();
    }

    /**
     * Stops the progress timer, clears mIsRecording, shows the submit and restart buttons and
     * turns the ring icon into play.
     */
    private void recordFinish() {
        if (mTimer != null)
            mTimer.release();
        mIsRecording = false;
        ViewUtils.gone(btn_record_restart, false);
        ViewUtils.gone(btn_record_submit, false);
        iv_record_flag.setImageResource(R.drawable.ic_record_play);
    }

    /**
     * Scales the progress to 60 seconds: 45000 of 60000 gives 45, shown as 45". Values under 10
     * get a leading zero. The total is never zero here, because the maximum is set before any
     * timer starts.
     */
    private String getProgress(int progress, int totalProgress) {
        int duration = progress * 60 / totalProgress;
        return duration < 10 ? "0" + duration + "\"" : duration + "\"";
    }

    /**
     * Returns silently if there is no file on disk. An existing player is reused, so a new one is
     * built only the first time.
     */
    private void playRecord() {
        if (mRecordFile == null || !mRecordFile.exists())
            return;
        final String url = mRecordFile.getAbsolutePath();
        if (mPlayer == null)
            mPlayer = new MusicPlayer(this);
        mPlayer.playUrl(url);
        mPlayer.play();

    }

    @Override
    public void recordingState() {
        initRecordTime();
    }

    @Override
    public void cancelState() {
        mIsRecording=false;
    }

    /**
     * Checks in order: recording first, then replay or an unsent file. Returning false keeps the
     * screen and shows a dialog that finishes the activity itself. Otherwise the player is stopped
     * and any file is removed before the base decision.
     */
    @Override
    public boolean canFinsh() {
       if(mIsRecording){
           showExitDialog();
           return false;
       }else if(mIsPlaying ||(mRecordFile!=null && mRecordFile.exists())){
           showExitDialog1();
           return false;
       }
        releasePlayer();
       deleteRecordFile();
       return super.canFinsh();

    }

    private void deleteRecordFile(){
        // Deletion errors are ignored, because the result of delete() is not checked.
        if (mRecordFile != null && mRecordFile.exists()){
            mRecordFile.delete();
            L.d("delete file! " + mRecordFile.getAbsolutePath());
        }
    }

    private void releasePlayer() {
        if (mPlayer != null)
            mPlayer.stop();
    }

    /**
     * 动态权限检查相关方法
     */
    @Override
    public void onHasPermission(String[] permissions) {

    }

    /**
     * Both refusal callbacks request the same permissions again with request code 0.
     */
    @Override
    public void onUserHasAlreadyTurnedDown(String[] permissions) {
        PermissionUtils.checkAndRequestMorePermission(mActivity, permissions, 0);
    }

    @Override
    public void onUserHasAlreadyTurnedDownAndDontAsk(String[] permissions) {
        PermissionUtils.checkAndRequestMorePermission(mActivity, permissions, 0);
    }

    private void pausePlayVoice(){
        if(mPlayer!=null)
            mPlayer.pause();
    }
    /**
     * A fresh start discards the old player so its listener and URL are replaced. A resume keeps
     * the same player and calls playUrl again with the same URL.
     */
    private void startPlayVoice(String url,boolean resume) {
        if(mPlayer!=null&&!resume){
            mPlayer.stop();
            mPlayer=null;
        }
        if(mPlayer==null){
            mPlayer=new MusicPlayer(new MusicPlayer.OnPlayerListener() {
                @Override
                public void onBufferingUpdate(int percent) {
                    // Each listener method posts a message only when the state actually changes,
                    // so repeated player events do not flood the handler.
                    if(mCurrentStatus!=WHAT_BUFFER)
                        mHandler.sendEmptyMessage(WHAT_BUFFER);
                }

                @Override
                public void onMusicStop() {
                    // A stop event means a pause if the player reports it is paused; otherwise
                    // playback has ended.
                    if(mPlayer.isPause()){
                        if(mCurrentStatus!=WHAT_PAUSE)
                            mHandler.sendEmptyMessage(WHAT_PAUSE);
                    }else {
                        if(mCurrentStatus!=WHAT_STOP)
                            mHandler.sendEmptyMessage(WHAT_STOP);
                    }

                }

                @Override
                public void onPlayTime(int time) {
                    if(mCurrentStatus!=WHAT_PLAY)
                        mHandler.sendEmptyMessage(WHAT_PLAY);
                }
            });
        }
        // A fresh start enters BUFFER at once, which disables rl_video until playback begins.
        if(!resume)
            mHandler.sendEmptyMessage(WHAT_BUFFER);
        mPlayer.playUrl(url,true);
    }

    /**
     * The handler is bound to the looper of the thread that creates the fragment. Player callbacks
     * go through it, so view changes run on that thread.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The status is recorded before the UI switch, so the next click reads the new state.
            mCurrentStatus=msg.what;
            switch (msg.what){
                case WHAT_PLAY:
                    playVoiceStatus();
                    rl_video.setEnabled(true);
                    tv_video_status.setText("点击暂停");
                    break;
                case WHAT_PAUSE:
                    stopVoiceStatus();
                    rl_video.setEnabled(true);
                    tv_video_status.setText("点击继续");
                    break;
                case WHAT_BUFFER:
                    rl_video.setEnabled(false);
                    tv_video_status.setText("正在缓冲");
                    break;
                // Handles WHAT_STOP and any other code by resetting to the idle icon and the play
                // prompt.
                default:
                    stopVoiceStatus();
                    rl_video.setEnabled(true);
                    tv_video_status.setText("点击播放");
                    break;
            }
        }
    };

    /**
     * Swaps in the animation background and starts it only if it really is an AnimationDrawable.
     */
    private void playVoiceStatus() {
        iv_video.setBackgroundResource(R.drawable.ani_audio_left);
        if(iv_video.getBackground() instanceof  AnimationDrawable){
            ((AnimationDrawable) iv_video.getBackground()).start();
        }
    }

    private void stopVoiceStatus(){
        // The animation is stopped before its background is replaced.
        if(iv_video.getBackground() instanceof  AnimationDrawable){
            ((AnimationDrawable) iv_video.getBackground()).stop();
        }
        iv_video.setBackgroundResource(R.drawable.ic_audio_animation_left_3);
    }

    private void praiseAnswer(int type,long id) {
        // The presenter takes the id before the type, which is the reverse of this method's
        // parameters.
        mPresenter.praiseAnswer(this,id,type);
    }

    @Override
    public void notifyAnswer(int type, long questionId, boolean success) {
        // On success, the answer is marked as praised and the label shows the stored count plus
        // one, so 7 becomes 8; on failure nothing changes.
        if(success){
            if(mAnswer!=null) {
                mAnswer.setHasPraise(1);
                tv_praise.setText((mAnswer.getPraiseCount() + 1) + "");
                QuestionViewUtil.updatePraise(tv_praise, mAnswer.isPraise());
            }
        }
    }

    private void showMoreDialog(){
        // The label and color arrays are parallel: index 0 sets the question private, and any
        // other index deletes it.
        BottomPopDialog dialog = new BottomPopDialog<String>(getContext(),null, new String[]{"设置为私密问题","删除问题"},new int[]{getResources().getColor(R.color.gray_999999),getResources().getColor(R.color.red_fc4c8c)}, new BottomPopDialog.OnMenuClickListener<String>() {
            @Override
            public void onClick(Dialog dialog, int position, String result) {
                dialog.dismiss();
                if(position==0){
                    setPrivete();
                }else
                    delete();
            }

        });
        dialog.show();
    }

    private void delete(){
        // The result is ignored because the callback is empty, so the screen does not change after
        // deleting.
        mPresenter.deleteQuestion(new ObjectView<String>() {
            @Override
            public void updateObj(String obj, boolean success) {

            }
        },questionId);
    }

    private void setPrivete(){
        // As with delete, the privacy result goes to an empty callback.
        mPresenter.setPrivacy(new ObjectView<String>() {
            @Override
            public void updateObj(String obj, boolean success) {

            }
        },questionId);
    }
}
