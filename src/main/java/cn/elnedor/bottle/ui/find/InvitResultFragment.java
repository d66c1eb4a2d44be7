/*
 * Shows the user's invite result: share title, invited count and a QR code image, all loaded by
 * InvitatePresenter through init. SharePresenter is asked for the share content in initData, and
 * share() caches it. A platform picked in the share dialog is shared only once that content has
 * arrived.
 */
package cn.elnedor.bottle.ui.find;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.model.bean.ShareContent;
import cn.elnedor.bottle.model.bean.ShareData;
import cn.elnedor.bottle.presenter.InvitatePresenter;
import cn.elnedor.bottle.presenter.SharePresenter;
import cn.elnedor.bottle.ui.base.InvitateView;
import cn.elnedor.bottle.ui.base.ShareView;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.dialog.ShareDialog;

public class InvitResultFragment extends BaseFragment implements InvitateView, ShareView,ShareDialog.OnShareListener {
    @Bind(R.id.tv_share_tip)
    private TextView mTipView;
    @Bind(R.id.tv_count)
    private TextView mCountView;
    @Bind(R.id.iv_qrcode)
    private ImageView mQRCode;

    @Inject
    private InvitatePresenter mPresenter;
    @Inject
    private SharePresenter mSharePresenter;
    /**
     * Null until SharePresenter delivers content through share(); until then, picking a platform
     * does nothing.
     */
    private ShareContent shareContent;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_invit_result;
    }

    @Override
    public String getTitleString() {
        return BottleApplication.getApp().getString(R.string.share_with_friend);
    }

    @OnClick(R.id.btn_send)
    public void onShare(View v) {
        ShareDialog dialog = new ShareDialog(getContext(),this);
        dialog.show();
    }

    @Override
    protected void initData() {
        super.initData();
        // Both requests start here; their results arrive later through init and share.
        mPresenter.initData(this, true);
        mSharePresenter.share(this);
    }

    @Override
    public void init(ShareData shareData) {
        // A null result leaves the views as the layout set them.
        if (shareData != null) {
            mTipView.setText(shareData.getTitle());
            // The tip view is only set to not gone after its title has been filled.
            ViewUtils.gone(mTipView, false);
            mCountView.setText(String.valueOf(shareData.getInvitedCount()));
            ImageLoader.load(mActivity, mQRCode, shareData.getQrCodeUrl());
        }
    }

    @Override
    public void onSharePlatform(int position) {
        if (shareContent!=null){
            // Share position 0 maps to true and every other position to false.
            mSharePresenter.share(position==0,shareContent);
        }
    }

    @Override
    public void share(ShareContent data) {
        shareContent = data;
    }

}
