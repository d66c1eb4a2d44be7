/*
 * Dialog with a caller-labelled tip button, a recharge button and a close icon, where every click
 * dismisses first. After that, the tip button opens showLove for the stored target and nickname,
 * and the recharge button opens the MyGoldFragment page.
 */
package cn.elnedor.bottle.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.annotate.ViewBinder;
import cn.elnedor.bottle.ui.persion.MyGoldFragment;
import cn.elnedor.bottle.utils.UIJumper;

public class ChatAllowDialog extends BaseDialog {

    private Context mActivity;

    private long mTargetId;

    private String mNickName;

    @Bind(R.id.btn_tip)
    private Button btn_tip;

    /**
     * targetId is unboxed into a long, so passing null throws NullPointerException. init needs
     * btn_tip to be bound already during super().
     */
    public ChatAllowDialog(Context context, Long targetId, String nickName, String tip) {
        super(context, R.style.CustomDialog);

        mActivity = context;
        mTargetId = targetId;
        mNickName = nickName;

        init(tip);
    }

    @Override
    protected View getCustomView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_chat_allow, null);
        ViewBinder.bind(this, view);
        return view;
    }

    private void init(String tip) {
        btn_tip.setText(tip);
    }

    @OnClick(R.id.btn_tip)
    public void onClickTip(View view) {
        dismiss();
        UIJumper.showLove(mActivity, mTargetId, mNickName);
    }

    @OnClick(R.id.btn_recharge)
    public void onClickRecharge(View view) {
        dismiss();
        UIJumper.openPage(mActivity,MyGoldFragment.class.getName());
    }

    @OnClick(R.id.iv_close)
    public void onClickClose(View view) {
        dismiss();
    }
}
