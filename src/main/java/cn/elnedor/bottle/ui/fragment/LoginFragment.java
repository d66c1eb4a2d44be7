/*
 * Login page offering WeChat or phone-number login. The WeChat button sends an authorization
 * request through the app's WeChat API; the code that comes back as an OnWxLoginEvent is handed to
 * UserPresenter.loginByWx. A LoginEvent then closes the hosting activity, and the phone button
 * opens a separate login page.
 */
package cn.elnedor.bottle.ui.fragment;

import android.view.View;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录：微信登录或手机号登录。微信的授权结果由 wxapi.WXEntryActivity 以 OnWxLoginEvent 送回。
 */
public class LoginFragment extends BaseFragment {

    @Inject
    private UserPresenter mUserPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    public String getTitleString() {
        return "登录";
    }

    @OnClick(R.id.btn_wx_login)
    public void onClickWx(View view) {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for access to the user's profile; state is a fixed string sent with
        // the request, which WeChat returns unchanged in its response.
        req.scope = "snsapi_userinfo";
        req.state = "bottle_login";
        BottleApplication.getApp().getWXApi().sendReq(req);
    }

    @OnClick(R.id.btn_phone_login)
    public void onClickPhone(View view) {
        UIJumper.openPage(mActivity, LoginByPhoneNumFragment.class.getName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.OnWxLoginEvent event) {
        // Runs on the main thread; the presenter exchanges the authorization code for a login.
        mUserPresenter.loginByWx(event.code);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.LoginEvent loginEvent) {
        // On a LoginEvent the whole hosting activity finishes, not just this page.
        mActivity.finish();
    }

    /**
     * Opened with isBack false, the login page can't be left by the back key.
     */
    @Override
    public boolean canFinsh() {
        // With no arguments, or arguments without isBack, the default is true and the page can be
        // left; only an explicit false blocks it.
        return getArguments() == null || getArguments().getBoolean("isBack", true);
    }
}
