/*
 * Shows the account-deletion page: initData styles the single button red, and tapping it opens a
 * confirmation dialog whose confirm callback calls mUserPresenter.accountLogout.
 */
package cn.elnedor.bottle.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.dialog.AccountLogoutDialog;

/**
 * 注销页面
 */
public class UnRegisterPageFragment extends BaseFragment {

    @Bind(R.id.btn_unregiser)
    private Button btn;

    private View cView;
    private AccountLogoutDialog accountLogoutDialog = null;

    @Inject
    private UserPresenter mUserPresenter;


    @Override
    protected int getLayoutId() {
        return R.layout.unregister_page_setting;
    }

    @Override
    public String getTitleString() {
        return "注销账号";
    }

    @Override
    protected void initData() {
        btn.setText("注销账号");
        btn.setBackgroundResource(R.drawable.selector_btn_red);

        // Replaces any injected presenter with one built on the host activity; the dialog's lambda
        // reads this field when confirm is pressed.
        mUserPresenter = new UserPresenter(mActivity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cView = view;
    }

    @OnClick({R.id.btn_unregiser})
    public void onClickTeenager(View view) {// 点击按钮弹出是否确认注销账号弹窗
        // The dialog is built on the first tap and reused on later taps.
        if (accountLogoutDialog == null) {
            // 确认点击时发送注销账号请求
            accountLogoutDialog = new AccountLogoutDialog(getBaseActivity(), () -> mUserPresenter.accountLogout());
        }
        accountLogoutDialog.show();
    }
}
