/*
 * Lets a user claim a spoken-password gift. The constructor asks PwdGiftPresenter for the sender's
 * details, and initGotPwdGiftDetails fills in the avatar, nickname and gift image. Holding the
 * record button goes through RecordHelper, whose callbacks swap the button image and hint text. A
 * finished recording is sent with its duration for checking. On success the recorded file is
 * deleted, a sound plays and the layout switches to the opened-gift view with the diamond count.
 * On failure the server message becomes the hint and recording is allowed again.
 */
package cn.elnedor.bottle.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.model.bean.GotPwdGift;
import cn.elnedor.bottle.model.bean.GotPwdGiftDetails;
import cn.elnedor.bottle.presenter.PwdGiftPresenter;
import cn.elnedor.bottle.ui.base.GetPwdGiftView;
import cn.elnedor.bottle.ui.base.GotPwdGiftDetailsView;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.MusicPlayer;
import cn.elnedor.bottle.utils.record.RecordHelper;
import cn.elnedor.bottle.view.BaseActivity;

import java.io.File;

/**
 * 口令领取礼金
 *
 */
public class GettingPwdGiftDialog extends Dialog implements RecordHelper.RecordListener,GetPwdGiftView,GotPwdGiftDetailsView {

    private Context mContext;
    private View mRootView;

    /**
     * Drives the hold-to-talk button and reports back through the RecordListener callbacks of this
     * dialog.
     */
    private RecordHelper recordHelper;
    private TextView tvRecordLabel;
    private ImageButton btnRecord;

    private boolean started;
    private boolean cancelled;
    protected boolean touched;

    private ImageView ivHeadView;
    private TextView tvNickName;
    private TextView tvPwd;
    private ImageView ivPwdGift;

    private long giftSendId;
    private String wordCommand;

    /**
     * Holds the last recording so that success can delete it.
     */
    private File fileDate;
    /**
     * Stays null until a claim succeeds.
     */
    private MusicPlayer player;

    private PwdGiftPresenter mPresenter;

    public GettingPwdGiftDialog(Context context,long giftSendId,String wordCommand) {
        super(context, R.style.CustomFullDialog);
        mContext = context;
        this.giftSendId = giftSendId;
        this.wordCommand = wordCommand;
        setContentView(getCustomView());
        initLayout();
        // The context must be a BaseActivity, or this cast throws. The details request goes out at
        // construction, before show, and initGotPwdGiftDetails fills in the header whenever it
        // returns.
        mPresenter = new PwdGiftPresenter((BaseActivity) mContext);
        mPresenter.gotPwdGiftDetails(this,giftSendId);
    }

    @Override
    public void dismiss() {
        // A player exists only after success, so closing earlier needs this null check.
        if (player != null) {
            player.stop();
        }
        super.dismiss();
    }

    protected View getCustomView() {
        mRootView = getLayoutInflater().inflate(R.layout.dialog_open_pwd_gift, null);
        btnRecord = (ImageButton) mRootView.findViewById(R.id.btn_record);
        mRootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Must stay after the btnRecord lookup, because RecordHelper is given that button.
        initRecord();
        tvRecordLabel = (TextView) mRootView.findViewById(R.id.tv_record_hint);
        ivHeadView = (ImageView) mRootView.findViewById(R.id.iv_head_icon);
        tvNickName = (TextView) mRootView.findViewById(R.id.tv_nickname);
        tvPwd = (TextView) mRootView.findViewById(R.id.tv_pwd);
        ivPwdGift = (ImageView) mRootView.findViewById(R.id.iv_pwd_gift);
        return mRootView;
    }

    protected void initLayout() {
        tvRecordLabel.setText(R.string.press_speak_pwd_get_gift);
        // Wraps the command in double quotes, so abc is shown as "abc".
        tvPwd.setText("\""+wordCommand+"\"");
    }

    private void initRecord() {
        recordHelper = new RecordHelper(mContext,  this.getWindow(),btnRecord, this);
    }

    private void showPwdGift(){
        mRootView.findViewById(R.id.ll_user_info).setVisibility(View.INVISIBLE);
        mRootView.findViewById(R.id.iv_pwd_gift_box_close).setVisibility(View.INVISIBLE);
        mRootView.findViewById(R.id.ll_unopen_bottom).setVisibility(View.GONE);
        mRootView.findViewById(R.id.ll_open_bottom).setVisibility(View.VISIBLE);

        mRootView.findViewById(R.id.iv_glitter).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.iv_gift_color_block).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.iv_gift_ribbons).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.iv_pwd_gift_box_open).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.iv_pwd_gift).setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_bottom);
        mRootView.findViewById(R.id.ll_open_bottom).startAnimation(animation);

        Animation animation2 = AnimationUtils.loadAnimation(mContext, R.anim.in_from_bottom_gradually_show);
        mRootView.findViewById(R.id.iv_pwd_gift).startAnimation(animation2);
        mRootView.findViewById(R.id.iv_gift_color_block).startAnimation(animation2);
        mRootView.findViewById(R.id.iv_gift_ribbons).startAnimation(animation2);
    }

    private void initWindowAttributes() {
        Window w = this.getWindow();
        WindowManager.LayoutParams wl = w.getAttributes();
        wl.x = 0;
        wl.y = 0;
        // Origin at 0,0, the full display width in pixels and MATCH_PARENT height make the dialog
        // fill the screen. This is reapplied on every show.
        wl.width = mContext.getResources().getDisplayMetrics().widthPixels;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        w.setAttributes(wl);
    }

    @Override
    public void show() {
        initWindowAttributes();
        super.show();
    }

    @Override
    public void onRecordSucess(File fileDate,long duration) {
        // The hint switches to the recognising text while the presenter checks the recording.
        tvRecordLabel.setText(R.string.discerning);
        L.d("duration :  " + duration + "   record url " + fileDate.getAbsoluteFile());
        this.fileDate = fileDate;
        mPresenter.gettingPwdGift(this,duration,fileDate,giftSendId);
    }

    @Override
    public void initGotPwdGiftDetails(GotPwdGiftDetails gotPwdGiftDetails) {
        ImageLoader.loadRoundImg(mContext, ivHeadView, gotPwdGiftDetails.getHeadUrl());
        tvNickName.setText(gotPwdGiftDetails.getNickname());
        ImageLoader.loadFitCenter(mContext,ivPwdGift,gotPwdGiftDetails.getGiftImgUrl());
    }

    @Override
    public void success(GotPwdGift gift) {
        // Recording is enabled again in both the success and onFail paths, so the button works
        // again after each attempt ends.
        recordHelper.setCanRecord(true);
        // The exists() check skips files that are already gone. The result of delete is ignored.
        if(fileDate!=null && fileDate.exists())fileDate.delete();
        player = new MusicPlayer(null);
        AssetFileDescriptor afd = getContext().getResources().openRawResourceFd(
                R.raw.getting_pwd_gift);
        // Plays a bundled raw-resource sound through its file descriptor.
        player.playUrl(afd,true);
        // The layout switches first, so the gold count and close button set below sit inside the
        // panel that has just been made visible.
        showPwdGift();
        ((TextView)mRootView.findViewById(R.id.tv_gold)).setText(String.valueOf(gift.getDiamondCount()));
        mRootView.findViewById(R.id.btn_get_pwd_gfit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onFail(String strCodeCode) {
        recordHelper.setCanRecord(true);
        // The failure string is shown as-is in the hint line.
        tvRecordLabel.setText(strCodeCode);
    }

    @Override
    public void onStartRecord() {
        // onStartRecord and onEndRecord swap the button between its pressed and normal images.
        // Ending also restores the initial hint.
        btnRecord.setImageResource(R.drawable.record_button_press);
    }

    @Override
    public void onEndRecord() {
        tvRecordLabel.setText(R.string.press_speak_pwd_get_gift);
        btnRecord.setImageResource(R.drawable.record_button_normal);
    }

    @Override
    public void recordingState() {
        // The hint changes while the finger is held and again when the gesture moves to the cancel
        // position.
        tvRecordLabel.setText(R.string.recording_up_move_cancel);
    }

    @Override
    public void cancelState() {
        tvRecordLabel.setText(R.string.up_finger_cancel_record);
    }

}
