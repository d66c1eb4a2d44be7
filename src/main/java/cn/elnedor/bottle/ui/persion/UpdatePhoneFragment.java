/*
 * Changes the account's phone number using a verification code. Tapping get-code validates the
 * number, disables the button and asks UserPresenter for a code. The presenter answers through
 * CodeView: onSendSucc starts a 60-step countdown on the button, onSendError re-enables it, and
 * showImageCode opens an image-code dialog whose submit retries the request with that code. The
 * verify button checks the number and a non-empty code, then calls updatePhoneNo with this
 * fragment as the ObjectView. That ObjectView's updateObj then closes the page.
 */
package cn.elnedor.bottle.ui.persion;

import android.text.TextUtils;
import android.view.View;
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
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.VerifyUtil;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.dialog.VerifyCodeDialog;

/**
 * 修改手机号
 */
public class UpdatePhoneFragment extends BaseFragment implements CodeView, ObjectView<String> {
    @Bind(R.id.ev_phone_num)
    private EditText ev_phone_num;

    @Bind(R.id.ev_code)
    private EditText ev_code;

    @Bind(R.id.tv_get_code)
    private TextView tv_get_code;

    @Inject
    private UserPresenter mUserPresenter;

    private RxTimer mTimer;

    @Override
    protected void initData() {
        super.initData();
        mTimer = new RxTimer();
    }

    @OnClick(R.id.tv_get_code)
    public void onClickCode(View view) {
        // The first request sends an empty image code; a real one is passed only from the
        // image-code dialog.
        getCode(view, "");
    }

    @OnClick(R.id.btn_verify)
    public void onClickLogin(View view) {
        String phone = ev_phone_num.getText().toString();
        String code = ev_code.getText().toString();
        // An invalid number returns here with nothing sent.
        if (!VerifyUtil.isPhoneNum(phone, true)) {
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("请填写验证码");
            return;
        }
        mUserPresenter.updatePhoneNo(this, phone, code);
    }

    private void getCode(View view, String imageCore) {
        String phoneNum = ev_phone_num.getText().toString();
        if (!VerifyUtil.isPhoneNum(phoneNum, true)) {
            return;
        }
        // The button stays disabled until resetTimerView runs, which happens when the countdown
        // reaches zero, on a send error, or when the image-code dialog is dismissed. The dialog
        // path passes null, so it leaves the button alone.
        if (view != null)
            view.setEnabled(false);

        mUserPresenter.getCode(this, 3, phoneNum, imageCore);
    }

    private void onStartTimer() {
        // Clearing first stops any countdown left from an earlier send, so two timers never update
        // the same button.
        mTimer.clear();
        mTimer.timer(60, new RxTimer.IRxNext() {
            @Override
            public void doNext(long number) {
                // A tick of 0 restores the button; any other value is shown as seconds left, for
                // example 42 gives "42秒后重新获取".
                if (number == 0) {
                    resetTimerView();
                } else {
                    refreshTimerView(number);
                }
            }
        });
    }

    private void resetTimerView() {
        // Ticks and callbacks can arrive after the fragment has left its activity. getResources()
        // would then throw, so the view update is skipped.
        if (mActivity.isFinishing() || isDetached() || !isAdded()) {
            return;
        }
        tv_get_code.setEnabled(true);
        tv_get_code.setTextColor(getResources().getColor(R.color.yellow_f6d228));
        tv_get_code.setText("获取验证码");
    }

    private void refreshTimerView(Long time) {
        if (mActivity.isFinishing() || isDetached() || !isAdded()) {
            return;
        }
        tv_get_code.setTextColor(getResources().getColor(R.color.gray_98a8bb));
        tv_get_code.setText(time + "秒后重新获取");
    }

    @Override
    public void onDestroy() {
        // The timer is cleared before super.onDestroy so that no further ticks reach this
        // fragment.
        if (mTimer != null) {
            mTimer.clear();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_update_phone;
    }

    @Override
    public String getTitleString() {
        return "修改手机号";
    }

    @Override
    public void onSendError() {
        resetTimerView();
    }

    @Override
    public void onSendSucc() {
        onStartTimer();
    }

    @Override
    public void showImageCode() {
        String phoneNum = ev_phone_num.getText().toString();
        showCodeDialog(phoneNum);
    }

    private void showCodeDialog(String phoneNum) {
        VerifyCodeDialog codeDialog = new VerifyCodeDialog(mActivity, phoneNum, new VerifyCodeDialog.ICallBack() {
            @Override
            public void onSubmit(String code) {
                getCode(null, code);
            }

            @Override
            public void onDimiss() {
                resetTimerView();
            }
        });
        codeDialog.show();
    }

    @Override
    public void updateObj(String phoneNo, boolean isSuccess) {
        mActivity.finish();
        Event.notify(100);
    }

}
