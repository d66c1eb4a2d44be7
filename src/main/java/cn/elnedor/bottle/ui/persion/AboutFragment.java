/*
 * About screen: it shows the installed version name, opens agreement, privacy and filing pages,
 * offers account logout, and runs version checks through SettingPresenter. A check runs without a
 * dialog when data loads. The showTip flag, set only by a tap on the version row, decides whether
 * the next non-null result also opens a CheckVersionDialog. On API 26 and up, a tap first checks
 * whether the app may install packages and, if it may not, opens the system settings page for that
 * instead of checking. A LogoutEvent closes the host activity.
 */
package cn.elnedor.bottle.ui.persion;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.bean.Version;
import cn.elnedor.bottle.presenter.SettingPresenter;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.ui.base.CheckVersionView;
import cn.elnedor.bottle.utils.APKUtil;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.dialog.AccountLogoutDialog;
import cn.elnedor.bottle.view.dialog.CheckVersionDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutFragment extends BaseFragment implements CheckVersionView {
    /**
     * Set by a version tap and cleared after any non-null version result, so the check started
     * from initData never opens the dialog.
     */
    private boolean showTip = false;
    private final int INSTALL_PERMISS_CODE = 12001;
    @Inject
    private SettingPresenter mPresenter;
    @Inject
    private UserPresenter mUserPresenter;
    @Bind(R.id.tv_version_tip)
    private TextView mVersionTip;
    @Bind(R.id.tv_version)
    private TextView mVersion;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.LogoutEvent e){
        getActivity().finish();
    }

    /**
     * Created on the first logout tap and reused after that.
     */
    private AccountLogoutDialog accountLogoutDialog = null;

    @OnClick(2131297433)
    public void onClickWeb1(View view) {
        UIJumper.openWeb(mActivity, "http://service.example/agreement/detail?type=register", "用户协议");
    }

    @OnClick(2131297434)
    public void onClickWeb2(View view) {
        UIJumper.openWeb(mActivity, "http://service.example/agreement/detail?type=privacy", "隐私政策");
    }

    @OnClick(R.id.tv_ba)
    public void onClickBa(View view) {
        UIJumper.openBrowser(mActivity, "https://beian.miit.gov.cn");
    }


    @OnClick(2131297420)
    public void onClickLogout(View view) {
        if (accountLogoutDialog == null){
            accountLogoutDialog = new AccountLogoutDialog(getBaseActivity(),()->{
                // The confirm callback only starts the logout; the screen closes when the
                // LogoutEvent arrives.
                mUserPresenter.accountLogout();
            });
        }
        accountLogoutDialog.show();
    }

    @OnClick(2131297452)
    public void onClickVersion(View view) {
        // The flag is set before the permission step, so if the settings page opens instead of a
        // check, the flag stays set until a later non-null result.
        showTip = true;
        setInstallPermission();
    }

    @Override
    public String getTitleString() {
        return BottleApplication.getApp().getString(R.string.about_bottle);
    }

    @Override
    protected void initData() {
        super.initData();
        mPresenter.checkVersion(this, false);
        mVersion.setText("当前版本 V" + APKUtil.getVersionName(mActivity));
    }

    @Override
    public void showUpdateDialog(Version v) {
        // A null version leaves both the tip and showTip unchanged.
        if (v != null) {
            // The tip gets ViewUtils.gone(false) for every non-null version, including results of
            // the check from initData.
            ViewUtils.gone(mVersionTip, false);
            if (showTip) {
                new CheckVersionDialog(mActivity, v).show();
            }
            showTip = false;
        }
    }

    public void setInstallPermission() {
        // canRequestPackageInstalls exists from API 26; below that the check is skipped and the
        // version check runs directly.
        if (Build.VERSION.SDK_INT >= 26) {
            boolean b = getContext().getPackageManager().canRequestPackageInstalls();
            if (!b) {
                ToastUtil.show("需要打开允许来自此来源，请去设置中开启此权限");
                if (Build.VERSION.SDK_INT >= 26) {
                    toInstallPermissionSettingIntent();
                }
            } else {
                mPresenter.checkVersion(this, true);
            }
        } else {
            mPresenter.checkVersion(this, true);
        }
    }

    private void toInstallPermissionSettingIntent() {
        // The package: URI points the settings page at this app only.
        Uri packageURI = Uri.parse("package:" + getContext().getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, INSTALL_PERMISS_CODE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }
}
