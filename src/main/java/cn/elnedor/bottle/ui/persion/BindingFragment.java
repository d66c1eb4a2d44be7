/*
 * Binds a phone number to the account using an SMS verification code. Tapping tv_get_code
 * validates the number and asks UserPresenter for a code. The presenter answers through the
 * CodeView callbacks: onSendSucc starts a 60-step countdown on tv_get_code, onSendError restores
 * the button, and showImageCode opens a VerifyCodeDialog whose submitted code is sent through the
 * same request. The binding button validates both fields before calling bindingNum, and a
 * LoginEvent received on the main thread closes the hosting activity.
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
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.VerifyUtil;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.dialog.VerifyCodeDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindingFragment extends BaseFragment implements CodeView
{
    @Bind(R.id.ev_phone_num)
    private EditText   ev_phone_num;
    @Bind(R.id.ev_code) 
    private EditText   ev_code;
    @Bind(R.id.tv_get_code)
    private TextView   tv_get_code;
    
    @Inject
    private UserPresenter mUserPresenter;
    
    /**
     * Created in initData, then cleared before each countdown starts and again in onDestroy.
     */
    private RxTimer mTimer;
    
    @Override
    protected void initData()
    {
        super.initData();
        mTimer = new RxTimer();
    }
    
    @OnClick(R.id.tv_get_code)
    public void onClickCode(View v)
    {
        // An empty code marks the first request; a code typed into the dialog is passed in later
        // through onSubmit.
        getCode(v, "");
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.LoginEvent event){
        mActivity.finish();
    }
    
    /**
     * v is null when called from the dialog, so nothing is disabled there. Otherwise the tapped
     * view stays disabled until resetTimerView re-enables tv_get_code.
     */
    private void getCode(View v, String code){
        String num = ev_phone_num.getText().toString();
        if (VerifyUtil.isPhoneNum(num, true))
        {
            if (v != null){
                v.setEnabled(false);
            }
            mUserPresenter.getCode(this, 2, num, code);
        }
    }
    
    @OnClick(R.id.btn_binding)
    public void onClickLogin(View v)
    {
        String num = ev_phone_num.getText().toString();
        String code = ev_code.getText().toString();
        
        if (!VerifyUtil.isPhoneNum(num, true))
        {
            return;
        }
        
        if (TextUtils.isEmpty(code))
        {
            ToastUtil.show("请填写验证码");
            return;
        }
        // Whatever happens after binding is driven by the presenter; this fragment only closes on
        // the LoginEvent.
        mUserPresenter.bindingNum(num, code);
    }
    
    private void showCodeDialog(String num){
        VerifyCodeDialog dialog = new VerifyCodeDialog(mActivity, num, new VerifyCodeDialog.ICallBack(){
            @Override
            public void onSubmit(String code)
            {
                getCode(null, code);
            }

            @Override
            public void onDimiss()
            {
                // Closing the dialog re-enables the get-code button, which was disabled by the
                // first request.
                resetTimerView();
            }
        });
        dialog.show();
    }

    private void onStartTimer()
    {
        // Clearing first stops an earlier countdown, so two timers never update the same view.
        mTimer.clear();
        mTimer.timer(60L, new RxTimer.IRxNext(){
            @Override
            public void doNext(long number)
            {
                // A tick of 0 ends the countdown and restores the button. Any other value is shown
                // as the remaining seconds.
                if (number == 0){
                    resetTimerView();
                } else {
                    refreshTimerView(number);
                }
            }
        });
    }
    
    private void resetTimerView(){
        // 退出，或者Fragment已经被销毁
        if (mActivity.isFinishing() || isDetached() || !isAdded())
        {
            return;
        }
        tv_get_code.setEnabled(true);
        tv_get_code.setTextColor(getResources().getColor(R.color.yellow_f6d228));
        tv_get_code.setText("获取验证码");
    }
    
    private void refreshTimerView(Long value) {
        // 退出，或者Fragment已经被销毁
        if (mActivity.isFinishing() || isDetached() || !isAdded())
        {
            return;
        }
        // Only the text and colour change here; the button stays disabled until resetTimerView.
        tv_get_code.setTextColor(getResources().getColor(R.color.gray_98a8bb));
        tv_get_code.setText(value + "秒后重新获取");
    }
    
    @Override
    public void onSendError()
    {
        resetTimerView();
    }

    @Override
    public void onDestroy()
    {
        if (mTimer != null)
        {
            mTimer.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onSendSucc()
    {
        onStartTimer();
    }

    @Override
    public void showImageCode()
    {
        showCodeDialog(ev_phone_num.getText().toString());
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_binding;
    }

    @Override
    public String getTitleString()
    {
        return "绑定手机";
    }

}
