/*
 * Shows a secure, full-screen lucky wheel built from the given labels. A single tap spins it to a
 * random slot. When the spin animation ends, the landed label is toasted, sent through
 * LuckPanPresenter to targetUid and announced on EventBus, and the dialog closes 1.2 seconds
 * later.
 */
package cn.elnedor.bottle.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.luckpan.widget.LuckPan;
import cn.elnedor.bottle.luckpan.widget.LuckPanAnimEndCallBack;
import cn.elnedor.bottle.model.bean.PhotoInviteDetail;
import cn.elnedor.bottle.presenter.LuckPanPresenter;
import cn.elnedor.bottle.presenter.TakePhotoPresenter;
import cn.elnedor.bottle.ui.base.LuckPanView;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.view.BaseActivity;

import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class LuckPanGetDialog extends Dialog implements ObjectView<PhotoInviteDetail>, LuckPanView {
    private ImageView imgStart;
    private Handler handler = new Handler();

    private Context mContext;
    private TakePhotoPresenter mPresenter;
    private View mRootView;
    private List<String> luckDatas;
    private long targetUid;
    private LuckPan pan;
    /**
     * Never reset, so each dialog instance allows exactly one spin.
     */
    private boolean hasClick;
    private int luckHitIndex;
    @Inject
    private LuckPanPresenter luckPanPresenter;

    public LuckPanGetDialog(Context context, List<String> luckDatas,long targetUid) {
        super(context, R.style.CustomFullDialog);
        mContext = context;
        this.luckDatas = luckDatas;
        this.targetUid = targetUid;

        // FLAG_SECURE keeps the window out of screenshots and screen recordings.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(getCustomView());
        initLayout();
        // The presenter is assigned after the end-of-spin callback is registered. The callback
        // fires only after a tap, which happens after construction, so the presenter is set by
        // then. The context must be a BaseActivity.
        luckPanPresenter = new LuckPanPresenter((BaseActivity) mContext);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    protected View getCustomView() {
        mRootView = getLayoutInflater().inflate(R.layout.dialog_luck_pan_get, null);
        pan = (LuckPan) mRootView.findViewById(R.id.pan);
        imgStart = (ImageView) mRootView.findViewById(R.id.img_start);

        // luckDatas must be non-null here. The labels appear in list order.
        pan.setItems(luckDatas.toArray(new String[0]));
        // A starting value, replaced with the random one when the wheel is tapped.
        pan.setLuckNumber(2);
        pan.setLuckPanAnimEndCallBack(new LuckPanAnimEndCallBack() {
            @Override
            public void onAnimEnd(String incoublueName) {
                ToastUtil.showWithStarInBottom(incoublueName);
                luckPanPresenter.sendLuckPanResultMsg(LuckPanGetDialog.this, targetUid, incoublueName);
                EventBus.getDefault().post(new Event.OnUpdateLuckPanFinishEvent());
                // The 1200 ms delay keeps the result on screen before the dialog closes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 1200);
            }
        });

        imgStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!hasClick) {
                    hasClick = true;
                    Random r = new Random();
                    // nextInt(5) returns 0 to 4, so the index falls in 1 to 5. For example, 0
                    // gives 1 and 4 gives 5.
                    luckHitIndex = r.nextInt(5) + 1;
                    pan.setLuckNumber(luckHitIndex);
                    pan.startAnim();
                }
            }
        });
        return mRootView;
    }

    protected void initLayout() {
    }

    private void initRecord() {
    }

    private void initWindowAttributes() {

    }

    @Override
    public void show(){
        initWindowAttributes();
        super.show();
    }

    private void stopZoomInAnimation() {
    }

    private void destroyFlashImageWithFadeOut() {
        LogUtil.d("destroyFlashImageWithFadeOut");
    }

    private void loadFlashImg(){

    }

    private void showPwdGift(){

    }

    @Override
    public void updateObj(PhotoInviteDetail photoInviteDetail, boolean isFresh) {

    }

    @Override
    public void sendLuckMsgSucess(String incoublueName) {

    }
}
