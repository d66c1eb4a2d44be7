/*
 * Settings menu. Each row opens another page through UIJumper by fragment class name: account,
 * notifications, blacklist, teen mode, about and account cancellation. Clear cache deletes the
 * app's write directory on a background thread and shows a toast when it is done. Logout first
 * asks for confirmation in a ConfirmDialog, then calls UserPresenter.logout. The host activity is
 * closed only when a LogoutEvent arrives on the main thread, not directly by the click.
 */
package cn.elnedor.bottle.ui.persion;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.ui.TeenagerPageFragment;
import cn.elnedor.bottle.ui.UnRegisterPageFragment;
import cn.elnedor.bottle.utils.SDCardUtils;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.file.AttachmentStore;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.dialog.ConfirmDialog;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置
 */
public class SettingFragment extends BaseFragment {

    @Override
    public String getTitleString() {
        return BottleApplication.getApp().getString(R.string.setting);
    }

    @Inject
    private UserPresenter mUserPresenter;

    @OnClick(R.id.layout_setting_account)
    public void onAccountSetting(View view) {//账号与安全
        UIJumper.openPage(getActivity(), AccountFragment.class.getName());
    }

    @OnClick(R.id.layout_setting_notify)
    public void onNotifySetting(View view) {//新消息通知
        UIJumper.openPage(getActivity(), SetNotifyFragment.class.getName());
    }

    @OnClick(R.id.layout_setting_clear)
    public void onClearCache(View view) {//清理缓存
        ToastUtil.show("正在清空缓存...");
        clearCache();
    }

    @OnClick(R.id.layout_setting_blacklist)
    public void onOpenBacklist(View view) {//打开黑名单
        UIJumper.openPage(getActivity(), BackListFragment.class.getName());
    }

    @OnClick(R.id.layout_setting_teenager)
    public void onOpenTeenager(View view) {//青少年模式
        UIJumper.openPage(getActivity(), TeenagerPageFragment.class.getName());
    }

    @OnClick(R.id.layout_setting_about)
    public void onAbout(View view) {//关于
        UIJumper.openPage(getActivity(), AboutFragment.class.getName());
    }

    /**
     * Only the mini-program launch response is handled, by reading its extMsg; any other response
     * type passes through the switch with no effect.
     */
    public void onResp(BaseResp baseResp) {

        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM://从小程序返回
                WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
                String extMsg = launchMiniProgramResp.extMsg;
                break;
        }
    }

    @OnClick(R.id.layout_setting_cancel_account)
    public void onUnregister(View view) {//注销账号
        UIJumper.openPage(getActivity(), UnRegisterPageFragment.class.getName());
    }

    @OnClick(R.id.tv_logout)
    public void onLogout(View view) {
        // The dialog is final so that the positive-button listener can dismiss it before starting
        // logout.
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage(getString(R.string.tip_logout)).setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mUserPresenter.logout();
            }

        }).setNegativeButton(getString(R.string.common_cancel), null).show();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.LogoutEvent loginEvent) {
        // Because the activity is closed here rather than in the dialog listener, it closes on any
        // LogoutEvent delivered to this fragment, whoever posts it.
        getActivity().finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    /**
     * 清理缓存
     */
    private void clearCache() {
        // The no-argument Handler binds to the calling thread's looper. The deletion runs
        // on a background thread, so "正在清空缓存..." is shown first.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ToastUtil.show("缓存已清除");
            }
        };

        new Thread(new Runnable() {

            @Override
            public void run() {
                // If delete throws, the thread ends without sending the message, and the
                // completion toast never appears.
                AttachmentStore.delete(SDCardUtils.getWriteDir(mActivity));
                handler.sendEmptyMessage(0);
            }
        }).start();
    }
}
