/*
 * Provides the shared base for the app's dialogs. The constructor stores the context, asks the
 * subclass for its view through getCustomView and installs that view as the content view. show()
 * first stretches the window to the full screen width with wrapped height, at the gravity from
 * getGravity. The public setContentView overloads do nothing, so content can only be replaced
 * through superSetContentView.
 */
package cn.elnedor.bottle.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog {
    protected View mRootView;
    protected Context mContext;
    protected View mContainer;

    public BaseDialog(Context ctx) {
        super(ctx);
        mContext = ctx;
        // getCustomView runs here, before any subclass constructor body, so it may rely on
        // mContext but not on fields that the subclass assigns itself.
        initLayout();
    }

    public BaseDialog(Context ctx, int theme) {
        super(ctx, theme);
        mContext = ctx;
        initLayout();
    }

    protected abstract View getCustomView();

    protected void initLayout() {
        mRootView = getCustomView();
        super.setContentView(mRootView);
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected void superSetContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public void show() {
        initWindowAttributes();
        super.show();
    }

    @Override
    public void setContentView(View v) {
    }

    @Override
    public void setContentView(int layoutResID) {
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams lp) {
    }

    private void initWindowAttributes() {
        Window window = getWindow();
        window.setGravity(getGravity());
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0;
        attributes.y = 0;
        attributes.width = mContext.getResources().getDisplayMetrics().widthPixels;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }
}
