/*
 * Page for switching teenager mode, with a red close button when the saved flag is on and a blue
 * open button otherwise. While the mode is on, the back key and the toolbar arrow are disabled, so
 * the page cannot be left. The button opens the password page, and the result comes back as
 * OnTeenagerChangeEvent. Turning the mode on disables NIM notifications and mixed push. Turning it
 * off restores them from the saved setting, closes the host and goes home.
 */
package cn.elnedor.bottle.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.utils.SPHelper;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeenagerPageFragment extends BaseFragment {
    @Bind(R.id.btn_teenager)
    private Button btn;
    /**
     * The root view is kept so the event handler can also lock the back key after the mode is
     * turned on.
     */
    private  View cView;
    @Override
    public String getTitleString() {
        return BottleApplication.getApp().getString(R.string.open_teenager_title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.teenager_page_setting;
    }

    @Override
    protected void initData() {
        if (SPHelper.isTeenagerOpen()) {
            btn.setText("关闭青少年模式");
            btn.setBackgroundResource(R.drawable.selector_btn_red);
        } else {
            btn.setText("开启青少年模式");
            btn.setBackgroundResource(R.drawable.selector_btn_blue);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cView = view;
        // Focus lets the key listener receive the back key; consuming it and making the toolbar
        // click do nothing keeps the user on this page.
        if (SPHelper.isTeenagerOpen()){
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener((v, keyCode, event) -> {
                if( keyCode == event.KEYCODE_BACK)
                    return true;
                return false;
            });
            mActivity.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    @OnClick({R.id.btn_teenager})
    public void onClickTeenager(View view) {
        UIJumper.openPage(getActivity(), TeenagerPagePwdFragment.class.getName());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.OnTeenagerChangeEvent event) {
        // Saved notification setting, true by default; it is used only when the mode is turned
        // off, because turning it on forces false.
        boolean enable = SPHelper.get("enableNotify", true);
        if (event.status == 1){//开启青少年模式
                mActivity.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                btn.setText("关闭青少年模式");
                enable = false;
                updateMultiportPushConfig(enable);
                btn.setBackgroundResource(R.drawable.selector_btn_red);
            cView.setFocusableInTouchMode(true);
            cView.requestFocus();
            cView.setOnKeyListener((v, keyCode, event1) -> {
                if( keyCode == event1.KEYCODE_BACK)
                    return true;
                return false;
            });
        } else {
            // Leaving the mode restores notifications, closes the host activity and reopens home.
            updateMultiportPushConfig(enable);

            mActivity.finish();
            UIJumper.go2Home(getActivity());
        }

    }
    /**
     * Notifications and mixed push both follow enable; the chatting account is reset to none only
     * when enabling.
     */
    private void updateMultiportPushConfig(boolean enable) {
        NIMClient.toggleNotification(enable);//接受通知
        if (enable){
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                    SessionTypeEnum.None);//设置当前聊天页为关闭
        }
        NIMClient.getService(MixPushService.class).enable(enable);
    }

}
