/*
 * Chat information page for one other user, whose id comes from the "targetUid" argument read in
 * onCreate. Its account row opens that user's profile through UIJumper.showInfo. Its first switch
 * shows the global enableNotify preference, which defaults to true and is the same key
 * SetNotifyFragment writes.
 */
package cn.elnedor.bottle.ui.persion;

import android.os.Bundle;
import android.view.View;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.utils.SPHelper;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.SwitchButton;

/**
 * 设置
 */
public class UserChatSettingFragment extends BaseFragment {

    @Override
    public String getTitleString() {
        return "聊天信息";
    }

    @Inject
    private UserPresenter mUserPresenter;
    private long mTargetUid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a missing key yields 0 as the target id.
        mTargetUid = getArguments().getLong("targetUid");
    }

    @Bind(R.id.sb_toggle1)
    private SwitchButton mSb1;

    @Bind(R.id.sb_toggle2)
    private SwitchButton mSb2;

    @OnClick(R.id.layout_setting_account)
    public void onAccountSetting(View view) {//查看对方资料
        UIJumper.showInfo(getActivity(), mTargetUid, false);
    }

    private void initSwitchBtn() {
        boolean b = SPHelper.get("enableNotify", true);
        mSb1.setCheck(b);

        // The change listener is empty, so flipping this switch stores nothing and changes no
        // notification setting.
        mSb1.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        initSwitchBtn();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_chat_setting;
    }

}
