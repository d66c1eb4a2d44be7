/*
 * Runs one level of a song-guessing game: the "data" argument supplies a GameLevel whose counts,
 * level number and countdown are shown, and the countdown ends in a dialog that leads to the
 * result page. The play CheckBox is the single switch for playback: checking it plays the
 * control-arm animation, then the disc animations and the music, and unchecking it reverses the
 * arm and pauses the player. The timer, answer submission, onPause and the player's stop callback
 * all stop playback by unchecking that box. GamePresenter reports back through playGame, showTips
 * and showAnswer; SharePresenter reports back through share.
 */
package cn.elnedor.bottle.ui.find;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.model.bean.GameAnswer;
import cn.elnedor.bottle.model.bean.GameLevel;
import cn.elnedor.bottle.model.bean.GameTips;
import cn.elnedor.bottle.model.bean.ShareContent;
import cn.elnedor.bottle.presenter.GamePresenter;
import cn.elnedor.bottle.presenter.SharePresenter;
import cn.elnedor.bottle.rx.RxTimer;
import cn.elnedor.bottle.ui.base.GamePlayView;
import cn.elnedor.bottle.ui.base.ShareView;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.MusicPlayer;
import cn.elnedor.bottle.utils.ScreenUtil;
import cn.elnedor.bottle.utils.TimeUtil;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.dialog.ConfirmDialog;
import cn.elnedor.bottle.view.dialog.GameAnswerDialog;
import cn.elnedor.bottle.view.dialog.ShareDialog;

public class GuessSongFragment extends BaseFragment implements GamePlayView, ShareView, MusicPlayer.OnPlayerListener
        , ViewTreeObserver.OnGlobalLayoutListener,ShareDialog.OnShareListener {
    @Bind(R.id.tv_level)
    private TextView tv_level;
    @Bind(R.id.tv_time)
    private TextView tv_time;
    @Bind(R.id.cbx_play)
    private CheckBox cbx_play;
    @Bind(R.id.iv_cd)
    private CheckBox iv_cd;
    @Bind(R.id.ev_game_name)
    private EditText ev_game_name;
    @Bind(R.id.rl_container)
    private LinearLayout rl_container;
    @Bind(R.id.rl_panel)
    private RelativeLayout rl_panel;
    @Bind(R.id.ll_bottom)
    private LinearLayout ll_bottom;

    @Bind(R.id.tv_right)
    private TextView tv_right;
    @Bind(R.id.tv_wrong)
    private TextView tv_wrong;
    @Bind(R.id.iv_control)
    private ImageView iv_control;
    /**
     * Current level state; showTips writes fetched hints into it so later taps on a hint button
     * reuse them without spending again.
     */
    private GameLevel mData;
    private MusicPlayer mPlayer;
    @Inject
    private GamePresenter mGamePresenter;
    @Inject
    private SharePresenter mSharePresenter;
    private RxTimer mTimer;
    /**
     * Filled from ScreenUtil.getHeight in initData; onGlobalLayout compares the container height
     * against half of it.
     */
    private int mScreenWidth = 0;
    /**
     * Position chosen in the share dialog; stored before the share request so share(ShareContent)
     * can read it.
     */
    private int shareType;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guess_song;
    }

    @Override
    protected void initData() {
        super.initData();
        mTimer = new RxTimer();
        mPlayer = new MusicPlayer(this);
        // The view and its callbacks are only set up when a level was passed in; later code reads
        // mData without null checks.
        mData = (GameLevel) getArguments().get("data");
        mScreenWidth = ScreenUtil.getHeight(mActivity);
        if (mData != null) {
            initCD();
            initEditView();
            refreshDataView();
        }
    }

    private void refreshDataView() {

        // Clears the previous guess, since this also runs for each new level delivered through
        // playGame.
        ev_game_name.setText("");
        tv_right.setText("正确数:" + mData.getRightNum());
        tv_wrong.setText("错误数:" + mData.getWrongNum());
        tv_level.setText("关卡 " + mData.getCurrentLevel() + "/" + mData.getTotalLevel());
        // A zero or negative countdown ends the level at once with the end dialog; no timer is
        // started.
        if (mData.getCountDown() > 0) {
            if (!TextUtils.isEmpty(mData.getMusicUrl())){
                // Checking the box fires the listener set in initCD, which starts the arm
                // animation and, when it ends, the music.
                cbx_play.setChecked(true);
            }
            String timeStr = TimeUtil.secToTime(mData.getCountDown());
            // "秒" (seconds) is appended only when the formatted text has no colon.
            tv_time.setText(timeStr + (timeStr.contains(":") ? "" : "秒"));
            mTimer.timer(mData.getCountDown(), new RxTimer.IRxNext() {
                @Override
                public void doNext(long time) {
                    String timeText = TimeUtil.secToTime((int) time);
                    tv_time.setText(timeText + (timeText.contains(":") ? "" : "秒"));
                    // On the last tick playback is stopped before the end dialog, so the music and
                    // disc rotations do not keep running behind it.
                    if (time == 0) {
                        cbx_play.setChecked(false);
                        showGameEndDialog();
                    }
                }
            });
        } else {
            showGameEndDialog();
        }
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showInBottom(msg);
    }

    private void submitAnswer() {
        // Playback stops on every submit attempt, including an empty one.
        cbx_play.setChecked(false);
        String num = ev_game_name.getText().toString();
        // Whitespace-only input is rejected, but a non-empty guess is sent untrimmed.
        if (TextUtils.isEmpty(num.trim())) {
            showMsg("请输入你猜到的歌名");
        } else {
            mGamePresenter.submitGameAnswer(this,mData.getSongGameId(), mData.getCurrentLevel(), num);
        }
    }

    /**
     * 开始音乐播放
     */
    private void startPlayMusic() {
        L.d("start Music : "+mData.getMusicUrl());
        // The null check matters after onRelease, which sets mPlayer to null.
        if (!TextUtils.isEmpty(mData.getMusicUrl()) && mPlayer != null) {
            mPlayer.playUrl(mData.getMusicUrl());
        }else {
            L.e("the music url is null");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming restarts playback through the checkbox listener; onPause undoes both steps, so
        // the layout listener is registered once per resume.
        cbx_play.setChecked(true);
        rl_container.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        cbx_play.setChecked(false);
        // removeGlobalOnLayoutListener is the older name for removeOnGlobalLayoutListener; it
        // drops the listener added in onResume.
        rl_container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    private void stopPlayMusic() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    private void showGameEndDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(mActivity);
        dialog.setMessage("答题时间已结束");
        dialog.setPositiveButton("查看成绩", getResources().getColor(R.color.blue_2dd5f6), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showResult(mData);
            }
        });
        // The dialog cannot be dismissed without choosing to view the results, so the player is
        // always taken off this page.
        dialog.setCancelable(false);
        dialog.show();
    }

    @OnClick(R.id.tv_tip_num)
    public void onClickTipNum(View view) {
        // A word count above zero counts as already known and is shown for free; otherwise the
        // paid hint of type 1 is offered.
        if (mData.getWordCount()>0){
            ToastUtil.showWithStar("歌名是" + mData.getWordCount() + "个字");
        }else {
            showSpentMoneyDialog(1);
        }
    }
    @OnClick(R.id.tv_tip_name)
    public void onClickTipName(View view) {
        // An empty first word means this hint has not been bought yet, so the paid hint of type 2
        // is offered.
        if (TextUtils.isEmpty(mData.getFirstWord())){
            showSpentMoneyDialog(2);
        }else {
            ToastUtil.showWithStar("歌名第一个字："+mData.getFirstWord());
        }
    }

    @OnClick(R.id.tv_share)
    public void onClickShare(View view) {
        ShareDialog dialog = new ShareDialog(mActivity,this);
        dialog.show();
    }


    /**
     * 初始化控制区域View
     */
    private void initControlView() {
        // Sets the arm's resting pose: pivot at (10, 10) px and rotated -30 degrees; the rotate3
        // and rotate4 animations run from this pose.
        iv_control.setPivotX(10);
        iv_control.setPivotY(10);
        iv_control.setRotation(-30f);
    }

    @Override
    public void onBufferingUpdate(int pos) {
    }
    /**
     * 初始化
     */
    private void initEditView() {
    }
    /**
     * 初始化 光盘
     */
    private void initCD() {
        // 初始化控制面板
        initControlView();
        cbx_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every check starts the arm animation again, and every uncheck clears the disc
                // animations and pauses the player.
                if (isChecked) {
                    startListener();
                } else {
                    stopAnim();
                    stopPlayMusic();
                }
            }
        });
    }

    /**
     * view 移动动画
     */
    private void startListener() {
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate3);
        LinearInterpolator interpolator = new LinearInterpolator();
        anim.setInterpolator(interpolator);
        // fillAfter keeps the arm in its end pose after the animation, so it stays there while the
        // music plays.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // Disabling the box stops the user from toggling it while the arm moves.
                // Programmatic setChecked calls still work.
                cbx_play.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                cbx_play.setEnabled(true);
                // Disc rotations and music start only once the arm animation has finished.
                startAnim();
                startPlayMusic();
            }
        });
        iv_control.startAnimation(anim);

    }

    /**
     * 开始动画
     */
    private void startAnim() {
        Animation snow_bell_anim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate);
        Animation jb_anim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate2);
        LinearInterpolator interpolator = new LinearInterpolator();
        snow_bell_anim.setInterpolator(interpolator);
        jb_anim.setInterpolator(interpolator);
        cbx_play.startAnimation(jb_anim);
        iv_cd.startAnimation(snow_bell_anim);
    }

    /**
     * 停止动画
     */
    private void stopAnim() {
        // Clears the disc and button rotations before the arm animation that swings it back.
        iv_cd.clearAnimation();
        cbx_play.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate4);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillAfter(true);
        anim.setAnimationListener(animationListener);
        iv_control.startAnimation(anim);
    }

    /**
     * Shared by each stopAnim call; it keeps the play box disabled while the arm swings back.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation arg0) {
            cbx_play.setEnabled(false);
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            cbx_play.setEnabled(true);
        }
    };


    @Override
    public void onRelease() {
        super.onRelease();
        // The timer is released here, so no tick after the fragment is released shows the end
        // dialog.
        mTimer.release();
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer = null;
        }
    }

    /**
     * 我要提示--会话框逻辑整理
     */
    private void showSpentMoneyDialog(final int type) {
        final ConfirmDialog dialog = new ConfirmDialog(mActivity);
        // The dialog shows the price from mData. Cancel does nothing; OK dismisses the dialog and
        // requests the hint of the given type.
        dialog.setMessage("需要消耗" + mData.getTipsBeanNum() + "暖豆");
        dialog.setNegativeButton(getString(R.string.common_cancel), null);
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getTips(type);

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void getTips(int type){
        mGamePresenter.getTips(this,mData.getCurrentLevel(), mData.getSongGameId(), type);
    }
    @Override
    public void showTips(int type, GameTips data) {
        // Type 1 stores the word count; any other type is treated as the first-word hint. Storing
        // the value makes the next tap on the same button show it without a dialog.
        if (type == 1) {
            mData.setWordCount(data.getWordCount());
            ToastUtil.showWithStarInBottom("歌名是" + data.getWordCount() + "个字");
        } else {
            mData.setFirstWord(data.getFirstWord());
            ToastUtil.showWithStarInBottom("歌名第一个字："+data.getFirstWord());
        }
    }

    @Override
    public void playGame(GameLevel data) {
        mData = data;
        if (mData!=null) {
            // A finished level goes straight to the results; otherwise the new level restarts the
            // view and the countdown.
            if (mData.isFinish()) {
                showResult(mData);
            } else {
                refreshDataView();
            }
        }
    }

    @Override
    public void showAnswer(GameAnswer ans, boolean isSubmit) {
        // The dialog gets this fragment, whose public go2NextGame asks the presenter for the next
        // level.
        GameAnswerDialog dialog = new GameAnswerDialog(this, ans, isSubmit);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 进入最后的结果界面
     *
     * @param data
     */
    private void showResult(GameLevel data) {
        Bundle b = new Bundle();
        // The level is passed under the same "data" key that initData reads.
        b.putSerializable("data", data);
        UIJumper.openPage(getActivity(), GameResultFragment.class.getName(), b, false);
        // Finishing the hosting activity removes the game from the back stack; the transition set
        // right after it slides the result page in from the right.
        mActivity.finish();
        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void go2NextGame() {
        mGamePresenter.start(this, mData.getSongGameId());
    }

    @Override
    public void onMusicStop() {
        // Playback that stops on its own unchecks the box, which resets the animations through the
        // listener.
        cbx_play.setChecked(false);
    }

    @Override
    public String getTitleString() {
        return "欢乐猜歌闯关赛";
    }

    @Override
    public void onGlobalLayout() {
        // Example: with 1920 stored in mScreenWidth the threshold is 960, so a container 1000 px
        // tall shows the bottom bar and one 800 px tall hides it.
        if (rl_container.getHeight() > mScreenWidth / 2) {
            ll_bottom.setVisibility(View.VISIBLE);
        } else {
            ll_bottom.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.bt_go_zone)
    public void onSubmit(View view) {
        submitAnswer();
    }
    @Override
    public void share(ShareContent data) {
        // The link URL is replaced with the music URL before sharing.
        data.setLinkUrl(data.getMusicUrl());
        // Type 3 is shared as music, any other type as a web link; the first argument is true only
        // for share position 0.
        if (data.getType()==3){
            mSharePresenter.shareMusic(shareType == 0,data);
        }else {
            mSharePresenter.shareWebUrl(shareType == 0,data);
        }
    }

    @Override
    public void onPlayTime(int i) {

    }

    @Override
    public void onSharePlatform(int sharePosition) {
        // Share taps are ignored when no level is loaded.
        if (mData==null)return;
        shareType = sharePosition;
        mSharePresenter.share(this,mData.getCurrentLevel(), mData.getSongGameId());
    }
}
