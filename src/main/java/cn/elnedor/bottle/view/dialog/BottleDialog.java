/*
 * Shows a single bottle in one of two modes. With a Bottle it displays a received message
 * read-only with the sender's profile and offers to give it up, to reply over the IM link or, for
 * type-3 bottles, to take a photo. With a null Bottle it becomes a compose form for the kind given
 * by type, where send validates the text and raises a throw. While attached to a window it listens
 * on the EventBus and closes itself after a throw event with anim 3 or a photo-invite send event.
 * The mode is fixed at construction, since initView runs once from the constructor.
 */
package cn.elnedor.bottle.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.annotate.ViewBinder;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.event.IMReconnectionEvent;
import cn.elnedor.bottle.model.bean.Bottle;
import cn.elnedor.bottle.presenter.BottlePresenter;
import cn.elnedor.bottle.utils.StringUtil;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseActivity;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottleDialog extends BaseDialog {


    ///////////////////////////////////////////////////////////////////////////
    // 变量
    ///////////////////////////////////////////////////////////////////////////
    @Bind(R.id.iv_bottle)
    private ImageView mFlagView;

    @Bind(R.id.iv_avatar)
    private ImageView mAvatar;

    @Bind(R.id.tv_nickname)
    private TextView mNickname;

    @Bind(R.id.iv_sex)
    private ImageView mSex;

    @Bind(R.id.tv_addr)
    private TextView mAddr;

    @Bind(R.id.tv_time)
    private TextView mTime;

    /**
     * mBtn2 gets its label in initView in both modes, while mBtn1 is only made visible when a
     * bottle is shown; onBtn2 and onBtn1 handle their clicks.
     */
    @Bind(R.id.btn_replay)
    private Button mBtn2;

    @Bind(R.id.btn_throw)
    private Button mBtn1;

    @Bind(R.id.iv_bottle_close)
    private ImageView mCloseBtn;

    @Bind(R.id.edt_content)
    private EditText mEdit;

    @Bind(R.id.rl_user)
    private RelativeLayout mUserLayout;

    private BottlePresenter mBottlePresenter;

    /**
     * The bottle kind for compose mode, read by initView and send; in display mode the bottle's
     * own getType drives the UI instead.
     */
    private int type;

    /**
     * Null selects compose mode; non-null selects display mode for that received bottle.
     */
    private Bottle bottle;

    ///////////////////////////////////////////////////////////////////////////
    // 构造
    ///////////////////////////////////////////////////////////////////////////
    public BottleDialog(Context context, int type, Bottle bottle) {
        super(context, R.style.CustomDialog);
        // The context must be a BaseActivity; the later casts of mContext to Activity rely on the
        // same context.
        mBottlePresenter = new BottlePresenter((BaseActivity) context);
        this.bottle = bottle;
        this.type = type;
        // initView is called here rather than from getCustomView because bottle and type are only
        // assigned after the super constructor, which is where getCustomView runs and the views
        // get bound.
        initView();
    }

    @Override
    public void onAttachedToWindow() {
        // Registering on attach and unregistering on detach ties the subscription to the window,
        // so the onEvent methods only fire while the dialog is attached and the bus drops its
        // reference once the dialog is detached.
        EventBus.getDefault().register(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View getCustomView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_bottle, null);
        ViewBinder.bind(this, view);
        return view;
    }


    ///////////////////////////////////////////////////////////////////////////
    // 私有方法
    ///////////////////////////////////////////////////////////////////////////

    private void initUserInfo() {
        mNickname.setText(bottle.getNickname());
        ImageLoader.load(mContext, mAvatar, bottle.getHeadUrl());
        mAddr.setText(bottle.getCity());
        mEdit.setText(bottle.getMsgContent());
        mTime.setText(bottle.getCreateTimeStr());
        // Sex 1 picks the male icon, and any other value picks the female one.
        mSex.setImageResource(bottle.getSex() == 1 ? R.drawable.ic_home_male : R.drawable.ic_home_femalemale);
    }

    private void initView() {
        if (bottle != null) {
            mEdit.setEnabled(false);
            initUserInfo();
            mBtn1.setVisibility(View.VISIBLE);
            // Type 3 turns the reply button into a photo action, matching the branch in onBtn2.
            if (bottle.getType() == 3) {
                mBtn2.setText("去自拍得奖励");
            } else {
                mBtn2.setText(mContext.getString(R.string.replay));
            }
            mUserLayout.setVisibility(View.VISIBLE);
            // Types 1 and 2 have their own flag image; every other type, 3 included, falls through
            // to the third image.
            if (bottle.getType() == 1) {
                mFlagView.setImageResource(R.drawable.ic_home_throwbottle1);
            } else if (bottle.getType() == 2) {
                mFlagView.setImageResource(R.drawable.ic_home_throwbottle2);
            } else {
                mFlagView.setImageResource(R.drawable.ic_home_throwbottle3);
            }
        } else {
            mBtn2.setText(mContext.getString(R.string.throw_out));
            if (this.type == 3) {
                mEdit.setHint(mContext.getString(R.string.bottle_type_invite_photo));
            }
            // If setting the selector background throws, the plain blue drawable is used instead
            // so the button still gets a background.
            try {
                mBtn2.setBackgroundResource(R.drawable.selector_btn_blue);
            } catch (Exception e) {
                e.printStackTrace();
                mBtn2.setBackgroundResource(R.drawable.btn_blue_n);
            }
            mCloseBtn.setVisibility(View.VISIBLE);
            // Same mapping as in display mode, but keyed on the type field because there is no
            // bottle.
            if (type == 1) {
                mFlagView.setImageResource(R.drawable.ic_home_throwbottle1);
            } else if (type == 2) {
                mFlagView.setImageResource(R.drawable.ic_home_throwbottle2);
            } else {
                mFlagView.setImageResource(R.drawable.ic_home_throwbottle3);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Click
    ///////////////////////////////////////////////////////////////////////////

    @OnClick(2131297852)
    public void onClickReport(View view) {
        // Reporting needs a sender, so it does nothing in compose mode.
        if (bottle != null) {
            UIJumper.report((Activity) mContext, bottle.getFromUid());
        }
    }

    @OnClick(R.id.iv_bottle_close)
    public void onClose(View view) {
        dismiss();
    }


    @OnClick(R.id.btn_throw)
    public void onBtn1(View view) {
        // In display mode the dialog closes before the presenter gives the bottle up; in compose
        // mode it closes only when send accepts the text, so a rejected entry keeps the form open.
        if (bottle != null) {
            dismiss();
            mBottlePresenter.giveUp(bottle.getId(), bottle.getFromUid());
        } else {
            if (send()) {
                dismiss();
            }
        }
    }

    @OnClick(R.id.btn_replay)
    public void onBtn2(View view) {
        if (bottle != null) {
            // Type-3 bottles skip the IM check and open the photo flow for this bottle id.
            if (bottle.getType() == 3) {
                UIJumper.OpenTakePhotoFromBottle((Activity) mContext, bottle.getId());
            } else {
                if (NIMClient.getStatus() == StatusCode.LOGINED) {
                    mBottlePresenter.replay(this, bottle);
                } else {
                    // When the IM client is not logged in, the user sees its current status, a
                    // reconnect is requested on the bus, and the reply is retried once after 2000
                    // ms without checking the status again.
                    ToastUtil.show("聊天服务器登陆中（" + NIMClient.getStatus().toString() + "），请稍候");
                    EventBus.getDefault().post(new IMReconnectionEvent());
                    new Handler().postDelayed(new Runnable() { // 等待IM重连后再回复
                        @Override
                        public void run() {
                            mBottlePresenter.replay(BottleDialog.this, bottle);
                        }
                    }, 2000);
                }
            }
        } else {
            // Here the result of send is not used to dismiss; the dialog stays open until
            // something else closes it, such as the event handlers below.
            send();
        }
    }

    private boolean send() {
        // Checks run in order: empty, then longer than 120, then shorter than 3. For example, "ab"
        // has length 2 and gets the at-least-3 message, while 121 characters fails the length
        // check. length counts UTF-16 units, so each Chinese character counts as one.
        String s = mEdit.getText().toString();
        if (TextUtils.isEmpty(s)) {
            ToastUtil.show(this.type == 3 ? "请输入自拍要求" : "请输入话题内容");
            return false;
        }
        StringUtil.getChineseCount(s);
        int i = s.length();
        if (i > 120) {
            ToastUtil.show(this.type == 3 ? "要求不能超过120字" : "话题内容不能超过120字");
            return false;
        }
        if (i < 3) {
            ToastUtil.show("至少输入3个字");
            return false;
        }
        // A type-3 throw has a fee, so it first asks for confirmation. send returns true as soon
        // as the confirm dialog is shown, so onBtn1 closes this dialog while the user is still
        // deciding, and the captured text s is only thrown on confirm.
        if (this.type == 3) {
            ConfirmDialog dialog = new ConfirmDialog(getContext());
            dialog.setMessage("扔一次邀请自拍瓶需支付6暖豆（24小时内未收到两张自拍照则退回）")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // BottleDialog.this.type is needed because a plain this inside the
                            // anonymous listener refers to the listener.
                            Event.ThrowBottleEvent(-1, BottleDialog.this.type, s);
                        }
                    })
                    .show();
            return true;
        } else {
            Event.ThrowBottleEvent(-1, this.type, s);
            return true;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Event 扔出瓶子成功，退出
    ///////////////////////////////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.ThrowBottleEvent throwBottleEvent) {
        if (throwBottleEvent.anim == 3) {
            dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.OnPhotoInviteBottleSend send) {
        dismiss();
    }

    /**
     * 拦截底层点击事件
     *
     * @param view
     */
    @OnClick(R.id.ll_layout)
    public void onLayout(View view) {
    }
}
