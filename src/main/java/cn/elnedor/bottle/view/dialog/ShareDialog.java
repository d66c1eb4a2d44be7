/*
 * A bottom pop-up that offers share targets and reports the chosen one to an OnShareListener as an
 * integer code. getCustomView inflates the layout and binds the annotated handlers. Every click
 * handler shown closes the dialog.
 */
package cn.elnedor.bottle.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.annotate.ViewBinder;
import cn.elnedor.bottle.model.bean.Menu;

public class ShareDialog extends BottomPopDialog<Menu> {

    private OnShareListener onShareListener;

    /**
     * The listener may be null; the share handlers then only dismiss.
     */
    public ShareDialog(Context context, OnShareListener onShareListener) {
        super(context, null, null);
        this.onShareListener = onShareListener;
    }

    @Override
    protected void initListView() {
        mContainer = mRootView.findViewById(R.id.container);
    }

    @Override
    protected View getCustomView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_share, null);
        // Clicks on the root layout itself go to onClick below, which closes the dialog.
        view.setOnClickListener(this);
        ViewBinder.bind(this, view);
        return view;
    }

    @OnClick(2131297016)
    public void onCancel(View view) {
        dismiss();
    }

    @OnClick(2131297457)
    public void onWeixin(View view) {
        dismiss();

        if (onShareListener != null) {
            // onWeixin passes 0 and onWeixinFriends passes 1. The listener receives the code after
            // the dialog has already been dismissed.
            onShareListener.onSharePlatform(0);
        }
    }

    @OnClick(2131297458)
    public void onWeixinFriends(View view) {
        dismiss();

        if (onShareListener != null) {
            onShareListener.onSharePlatform(1);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        dismiss();
    }

    public interface OnShareListener{
        void onSharePlatform(int platformType);
    }

}
