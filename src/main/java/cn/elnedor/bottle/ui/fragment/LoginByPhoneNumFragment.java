/*
 * Logs in with a phone number and an SMS code. Tapping get-code checks the number, disables the
 * button and asks UserPresenter for a code. The presenter answers through CodeView: onSendSucc
 * starts a 60-second countdown on the button label, onSendError re-enables it, and showImageCode
 * opens an image-code dialog whose submitted value repeats the request. Login needs the agreement
 * checkbox ticked, a stored "agree" flag of 1 (written by the AgreeDialog callback doSomeThing), a
 * valid number and a non-empty code. A LoginEvent then finishes the activity.
 */
package cn.elnedor.bottle.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.rx.RxTimer;
import cn.elnedor.bottle.ui.base.CodeView;
import cn.elnedor.bottle.utils.SPHelper;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.VerifyUtil;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.dialog.AgreeDialog;
import cn.elnedor.bottle.view.dialog.VerifyCodeDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginByPhoneNumFragment extends BaseFragment implements CodeView, AgreeDialog.AgreeCallback {

    @Bind(R.id.ev_phone_num)
    private EditText ev_phone_num;

    @Bind(R.id.ev_code)
    private EditText ev_code;

    @Bind(R.id.tv_get_code)
    private TextView tv_get_code;

    @Inject
    private UserPresenter mUserPresenter;

    @Bind(R.id.cbx_agree_login)
    private CheckBox mCheckBox;

    @Bind(R.id.tv_agreement)
    private TextView mAgreement;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_by_code;
    }

    private RxTimer mTimer;

    @Override
    protected void initData() {
        super.initData();
        // The timer is created here and cleared in onDestroy and before each countdown.
        mTimer = new RxTimer();
    }

    @OnClick(R.id.tv_get_code)
    public void onClickCode(View view) {
        // The first request carries an empty image code. A real one is sent only after
        // showImageCode asks for it.
        getCode(view, "");
    }

    private void getCode(View view, String imageCode) {
        String name = ev_phone_num.getText().toString();
        if (VerifyUtil.isPhoneNum(name, true)) {
            // view is null when the request comes from the image-code dialog, and the button then
            // keeps its current state.
            if (view != null) {
                view.setEnabled(false);
            }
            mUserPresenter.getCode(this, 1, name, imageCode);
        }
    }

    private void onStartTimer() {
        // Clearing first stops an earlier countdown, so a second successful send doesn't run two
        // timers on one label.
        mTimer.clear();
        mTimer.timer(60, new RxTimer.IRxNext() {
            @Override
            public void doNext(long number) {
                // When doNext delivers 0, the button is reset. Any other value, such as 42, is
                // shown as the remaining seconds.
                if (number == 0) {
                    resetTimerView();
                } else {
                    refreshTimerView(number);
                }
            }
        });
    }

    private void resetTimerView() {
        // These checks keep the code from touching views or calling getResources after the
        // fragment has left its activity, where getResources would throw.
        if (!mActivity.isFinishing() && !isDetached() && isAdded()) {
            // Only this method re-enables the button. It stays disabled from getCode until a send
            // error, a dismissed image-code dialog or the end of the countdown.
            tv_get_code.setEnabled(true);
            tv_get_code.setTextColor(getResources().getColor(R.color.yellow_f6d228));
            tv_get_code.setText("获取验证码");
        }
    }

    private void refreshTimerView(Long number) {
        if (!mActivity.isFinishing() && !isDetached() && isAdded()) {
            tv_get_code.setTextColor(getResources().getColor(R.color.gray_98a8bb));
            tv_get_code.setText(number + "秒后重新获取");
        }
    }


    @OnClick(R.id.login_btn)
    public void onClickLogin(View view) {
        // The checkbox is checked first, then the stored "agree" flag, which defaults to 0. If the
        // flag is not 1, AgreeDialog is shown and this tap ends, so the user must tap login again
        // after agreeing.
        if (!mCheckBox.isChecked()) {
            ToastUtil.show("请先勾选同意后再进行登陆");
            return;
        } else {
            if (SPHelper.get("agree", 0) != 1) {
                new AgreeDialog(getBaseActivity(), this, 1).show();
                return;
            }
        }
        String mobile = ev_phone_num.getText().toString();
        String code = ev_code.getText().toString();
        if (!VerifyUtil.isPhoneNum(mobile, true)) {
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("请填写验证码");
            return;
        }
        // The outcome is not returned here. A successful login arrives as the LoginEvent handled
        // in onEvent.
        mUserPresenter.loginByNum(mobile, code, false);
    }

    @Override
    public String getTitleString() {
        return "手机号登录";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.LoginEvent loginEvent) {
        mActivity.finish();
    }

    @Override
    public void onSendError() {
        this.resetTimerView();
    }

    @Override
    public void onSendSucc() {
        this.onStartTimer();
    }

    @OnClick(R.id.tv_agreement)
    public void onClickAgreement(View view) {
        // Tapping the agreement text toggles the checkbox just like tapping the box itself.
        mCheckBox.setChecked(!mCheckBox.isChecked());
    }


    @OnClick(R.id.agreement_txt1)
    public void onClickAgreementTxt1(View view) {
        UIJumper.openWeb(mActivity, "http://service.example/agreement/detail?type=register", "用户协议");
    }

    @OnClick(R.id.agreement_txt2)
    public void onClickAgreementTxt2(View view) {
        UIJumper.openWeb(mActivity, "http://service.example/agreement/detail?type=privacy", "隐私政策");
    }

    @Override
    public void showImageCode() {
        showCodeDialog(this.ev_phone_num.getText().toString());
    }

    private void showCodeDialog(String phoneNum) {
        VerifyCodeDialog handCodeDialog = new VerifyCodeDialog(mActivity, phoneNum, new VerifyCodeDialog.ICallBack() {
            @Override
            public void onSubmit(String code) {
                // The number is read again from the field inside getCode, not taken from the
                // phoneNum the dialog was built with.
                getCode(null, code);
            }

            @Override
            public void onDimiss() {
                // Dismissing the image-code dialog re-enables the button so the user can request a
                // code again.
                resetTimerView();
            }
        });
        handCodeDialog.show();
    }

    @Override
    public void doSomeThing() {
        // Stores the flag that onClickLogin requires before it will send a login.
        SPHelper.set("agree", 1);
    }

    @Override
    public void onDestroy() {
        // Clears the countdown so its callbacks stop before the fragment is destroyed.
        if (mTimer != null) {
            mTimer.clear();
        }
        super.onDestroy();
    }
}
