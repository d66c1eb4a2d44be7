/*
 * Shows the invitation page: the number of invited users, earned income, a description and an
 * invitation note, all filled from the invitation presenter's ShareData. Tapping the description
 * opens the invitation result page. The submit button opens a share dialog. The chosen platform is
 * stored and the share presenter is asked for content. Its share callback then sends that content
 * with a flag derived from the platform.
 */
package cn.elnedor.bottle.ui.persion;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.model.bean.ShareContent;
import cn.elnedor.bottle.model.bean.ShareData;
import cn.elnedor.bottle.presenter.InvitatePresenter;
import cn.elnedor.bottle.presenter.SharePresenter;
import cn.elnedor.bottle.ui.base.InvitateView;
import cn.elnedor.bottle.ui.base.ShareView;
import cn.elnedor.bottle.ui.find.InvitResultFragment;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.dialog.ShareDialog;

/**
 * 邀请分享页面
 */
public class InvitationFragment extends BaseFragment implements InvitateView, ShareView,
        ShareDialog.OnShareListener {

    @Bind(
            R.id.tv_count
    ) private TextView mCount;
    @Bind(
            R.id.tv_money
    ) private TextView mMoney;
    @Bind(
            R.id.tv_des
    ) private TextView mDesc;
    @Bind(
            R.id.tv_invitation
    ) private TextView mInvitation;

    @Inject private InvitatePresenter mPresenter;
    @Inject private SharePresenter mSharePresenter;
    /**
     * Platform index from the share dialog; only the value 0 is told apart when share reads it.
     */
    private int shareType;

    @Override protected int getLayoutId() {
        return R.layout.fragment_invitation;
    }

    @Override public String getTitleString() {
        return "分享赚钻石";
    }

    @Override protected void initData() {
        super.initData();
        mPresenter.initData(this, true);
    }

    @OnClick(
            R.id.btn_submit
    ) public void onShare(View view) {
        ShareDialog dialog = new ShareDialog(getContext(), this);
        dialog.show();
    }

    @OnClick(
            R.id.tv_des
    ) public void onOpen(View view) {
        UIJumper.openPage(mActivity, InvitResultFragment.class.getName());
    }

    /**
     * A null ShareData leaves the views as they were. The notes are rendered as HTML and the two
     * numbers are shown as plain text.
     */
    @Override public void init(ShareData shareData) {
        if (shareData != null) {
            mDesc.setText(Html.fromHtml(shareData.getNotes()));
            mCount.setText(shareData.getInvitedCount() + "");
            mMoney.setText(shareData.getInvitedInCome() + "");
            mInvitation.setText(shareData.getInvitedNote());
        }
    }

    /**
     * The target must be stored before content is requested, because share(ShareContent) reads it
     * when the content arrives.
     */
    @Override public void onSharePlatform(int target) {
        this.shareType = target;
        mSharePresenter.share(this);
    }

    /**
     * shareType 0 gives true; any other target gives false.
     */
    @Override public void share(ShareContent content) {
        mSharePresenter.share(shareType == 0, content);
    }
}
