/*
 * Keeps three notification switches in step with the preferences enableNotify, enableSound and
 * enableShake, all of which default to true, and with the NIMClient notification settings. The
 * first switch is the parent. Turning it off stores false for the two children and unchecks them,
 * while turning either child on checks the parent and stores enableNotify as true. Only the parent
 * switch toggles NIMClient notifications and mixed push. The child switches instead push the
 * status-bar configuration from UserPreferences after each change.
 */
package cn.elnedor.bottle.ui.persion;

import android.view.View;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.SPHelper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.SwitchButton;

import com.netease.nim.uikit.bottle.config.UserPreferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * 设置新消息通知
 */
public class SetNotifyFragment extends BaseFragment {
    @Bind(R.id.sb_toggle1)
    private SwitchButton mSb1;
    @Bind(R.id.sb_toggle2)
    private SwitchButton mSb2;
    @Bind(R.id.sb_toggle3)
    private SwitchButton mSb3;

    @Override
    protected void initData() {
        super.initData();
        initSwitchBtn();
    }

    private void initSwitchBtn() {
        boolean enableNotify = SPHelper.get("enableNotify", true);
        boolean soundNotify = SPHelper.get("enableSound", true);
        boolean shakeNotify = SPHelper.get("enableShake", true);

        // The switches are set from the stored values before any listener is attached, so loading
        // the saved state cannot run the change handlers.
        mSb1.setCheck(enableNotify);
        mSb2.setCheck(soundNotify);
        mSb3.setCheck(shakeNotify);

        mSb1.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                updateMultiportPushConfig(checkState);
                saveStatues("enableNotify", checkState);

                //如果父按钮选项不选中, 就把下面的通知声音选项都取消选中
                if (!checkState) {
                    saveStatues("enableSound", false);
                    saveStatues("enableShake", false);

                    mSb2.setCheck(false);
                    mSb3.setCheck(false);
                }
            }
        });

        mSb2.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                // Example: with everything off, turning sound on stores enableSound as true,
                // checks the parent, stores enableNotify as true, and then syncs the status-bar
                // configuration.
                saveStatues("enableSound", checkState);
                //如果子按钮选项选中, 就把上面父按钮选中
                if (checkState) {
                    mSb1.setCheck(true);
                    saveStatues("enableNotify", true);
                }
                L.d("======OnChangedListener======" + checkState);
                syncPushNoDisturb();
            }
        });

        mSb3.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                saveStatues("enableShake", checkState);
                //如果子按钮选项选中, 就把上面父按钮选中
                if (checkState) {
                    mSb1.setCheck(true);
                    saveStatues("enableNotify", true);
                }
                syncPushNoDisturb();
            }
        });
    }

    private void saveStatues(String key, boolean statues) {
        SPHelper.set(key, statues);
    }

    /**
     * 开关消息通知
     */
    private void updateMultiportPushConfig(boolean enable) {
        // When enabling, the chatting account is cleared to none. No conversation then counts as
        // open, so messages from any session can raise a notification.
        NIMClient.toggleNotification(enable);
        if (enable) {
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        }
        // 更新push选项
        NIMClient.getService(MixPushService.class).enable(enable);
    }

    //免打扰状态
    private void syncPushNoDisturb() {
        // The configuration comes from UserPreferences, not from the values just saved to SPHelper
        // here.
        NIMClient.updateStatusBarNotificationConfig(UserPreferences.getStatusConfig());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notify_setting;
    }

    @Override
    public String getTitleString() {
        return "新消息通知";
    }
}
