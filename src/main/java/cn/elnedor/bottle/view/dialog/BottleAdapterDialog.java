/*
 * Lets the user pick one of up to three bottle kinds; each click passes its number, 1 to 3, and
 * this dialog to BottlePresenter.check. showBottleDialog opens the compose form for a chosen kind.
 * The third choice sits in ll_bottle3, which is shown for a logged-in user whose sex is 1 and
 * hidden for other logged-in users; with no logged-in user it keeps the layout's own visibility.
 */
package cn.elnedor.bottle.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.annotate.ViewBinder;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.presenter.BottlePresenter;
import cn.elnedor.bottle.view.BaseActivity;

public class BottleAdapterDialog extends BaseDialog {

    ///////////////////////////////////////////////////////////////////////////
    // 变量
    ///////////////////////////////////////////////////////////////////////////

    @Bind(R.id.iv_bottle1)
    private ImageView mImageView1;

    @Bind(R.id.iv_bottle2)
    private ImageView mImageView2;

    @Bind(R.id.iv_close)
    private ImageView mClose;

    private BottlePresenter mBottlePresenter;

    ///////////////////////////////////////////////////////////////////////////
    // 构造
    ///////////////////////////////////////////////////////////////////////////
    public BottleAdapterDialog(Context context) {
        super(context, R.style.CustomDialog);
        // The context must be a BaseActivity or this cast throws; the presenter is still null
        // while getCustomView runs during the super constructor, so the view code must not use it.
        mBottlePresenter = new BottlePresenter((BaseActivity) context);
    }


    ///////////////////////////////////////////////////////////////////////////
    // BaseDialog
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected View getCustomView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_bottles, null);
        if (UserDM.getInstance().getLoginUser() != null) {
            View mLayout3 = view.findViewById(R.id.ll_bottle3);
            if (UserDM.getInstance().getLoginUser().getSex() == 1) {
                mLayout3.setVisibility(View.VISIBLE);
            } else {
                mLayout3.setVisibility(View.GONE);
            }
        }
        ViewBinder.bind(this, view);
        return view;
    }

    @OnClick(R.id.iv_close)
    public void onClose(View view) {
        dismiss();
    }

    @OnClick(R.id.iv_bottle1)
    public void onBottle1(View view) {
        mBottlePresenter.check(this, 1);
    }

    @OnClick(R.id.iv_bottle2)
    public void onBottle2(View view) {
        mBottlePresenter.check(this, 2);
    }

    @OnClick(R.id.iv_bottle3)
    public void onBottle3(View view) {
        mBottlePresenter.check(this, 3);
    }


    public void showBottleDialog(int type) {
        // A null bottle puts BottleDialog into compose mode for the given type, and making it
        // non-cancelable leaves its own buttons as the way out.
        BottleDialog dialog = new BottleDialog(mContext, type, null);
        dialog.setCancelable(false);
        dialog.show();
    }
}
