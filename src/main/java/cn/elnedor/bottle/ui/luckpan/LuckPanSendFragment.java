/*
 * Shows a wheel filled with the current item list and lets the user spin it or send the list to
 * the user whose id arrives as "targetUid". Items come from the comma-separated string in
 * SPHelper. When nothing is stored, they come from one of two built-in lists, chosen by the
 * logged-in user's sex. The wheel is refilled on each visible resume, so items saved on the
 * settings page appear on return. A hasClick flag, cleared by the wheel's animation-end callback,
 * stops a second tap from starting a spin mid-animation. A successful send shows the returned text
 * and closes the activity.
 */
package cn.elnedor.bottle.ui.luckpan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.luckpan.widget.LuckPan;
import cn.elnedor.bottle.luckpan.widget.LuckPanAnimEndCallBack;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.presenter.LuckPanPresenter;
import cn.elnedor.bottle.ui.base.LuckPanView;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.SPHelper;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;

import java.util.Random;

public class LuckPanSendFragment extends BaseFragment implements LuckPanView {

    @Bind(R.id.pan)
    private LuckPan pan;
    @Bind(R.id.img_start)
    private ImageView imgStart;
    @Bind(R.id.unlock_tips)
    private TextView unlock_tips;

    @Inject
    private LuckPanPresenter luckPanPresenter;
    /**
     * Receiver id used for sending and passed on to the settings page; 0 when the argument is
     * absent.
     */
    private long targetUid;
    /**
     * True from a tap on the start image until the spin animation ends.
     */
    private boolean hasClick;
    private String[] toGirlItemStrs = new String[]{"哼首曲", "说说你的糗事", "语音对我撒娇", "发一张生活照", "说出你的三围", "发一张私密照"};
    private String[] toBoyItemStrs = new String[]{"哼首曲", "发一张帅照", "语音夸我", "发一张生活照", "送我一朵玫瑰", "发一张私密照"};
    private String title="冒险转盘";

    @Override
    public String getTitleString() {
        return title;
    }

    /**
     * Splits the stored string on commas, so "a,b,c" gives three items. An empty or missing value
     * falls back to the first default list when getSex() is 1 and to the second list otherwise.
     */
    public String[] getItems() {
        String luckPanDatas = SPHelper.getLuckPanDatas();
        if (TextUtils.isEmpty(luckPanDatas)) {
            return UserDM.getInstance().getLoginUser().getSex() == 1 ? toGirlItemStrs : toBoyItemStrs;
        }
        return luckPanDatas.split(",");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pan = mRootView.findViewById(R.id.pan);
        imgStart = mRootView.findViewById(R.id.img_start);
        luckPanPresenter = new LuckPanPresenter(mActivity);

        pan.setItems(getItems());
        pan.setLuckNumber(2);
        pan.setLuckPanAnimEndCallBack(new LuckPanAnimEndCallBack() {
            @Override
            public void onAnimEnd(String name) {
                // Clearing the flag here is what allows the next tap to spin again.
                hasClick = false;
            }
        });
        imgStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasClick){
                    hasClick=true;
                    // nextInt(5)+1 yields a value from 1 to 5, handed to the wheel before the spin
                    // starts.
                    pan.setLuckNumber(new Random().nextInt(5)+1);
                    pan.startAnim();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_luck_pan_send;
    }

    private void initContainerSize() {

    }


    private void initTitleMenu() {
        Button btnTitleMenu = mActivity.getToolbar().findViewById(R.id.btn_title_menu);
        btnTitleMenu.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        targetUid = getArguments().getLong("targetUid", 0);
        initContainerSize();
        initTitleMenu();
        unlock_tips.setText("说明：发送给对方让TA按下转盘随机抽选，仅限娱乐～");
        unlock_tips.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_submit)
    public void onSubmit(View view) {
        // Appends a comma after every item, then drops the last one: ["a","b"] builds "a,b," and
        // sends "a,b".
        StringBuilder builder=new StringBuilder();
        for (String string : getItems()) {
            builder.append(string).append(",");
        }
        builder.deleteCharAt(builder.length()-1);
        luckPanPresenter.sendLuckPanMsg(this, targetUid, builder.toString());
    }

    /**
     * Passes targetUid on so the settings page saves for the same receiver.
     */
    @OnClick(R.id.img_setting)
    public void toSetting(View imgSetting) {
        Bundle bundle = new Bundle();
        bundle.putLong("targetUid", targetUid);
        UIJumper.openPage(mActivity, LuckPanSettingFragment.class.getName(), bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void sendLuckMsgSucess(String stringDatas) {
        ToastUtil.show(stringDatas);
        mActivity.finish();
    }

    /**
     * Reloading here makes items saved on the settings page take effect when this page is shown
     * again.
     */
    @Override
    protected void onResumeVisible() {
        pan.setItems(getItems());
        pan.setLuckNumber(2);
        super.onResumeVisible();
        LogUtil.d("luckonResumeVisible");
    }
}
