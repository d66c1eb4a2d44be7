/*
 * Base activity that sets up immersive system bars and Component injection on create, offers a
 * single loading dialog, and finishes itself on an ExitEvent. onDestroy dismisses the dialog
 * before calling Component.release and the superclass.
 */
package cn.elnedor.bottle.view;

import android.content.DialogInterface;
import android.os.Bundle;

import cn.elnedor.bottle.core.Component;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.view.dialog.LoadingDialog;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.NavigationBarType;
import com.gyf.immersionbar.OnNavigationBarListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 基类
 */
public abstract class BaseActivity extends CommonActivity {
    private LoadingDialog mLoadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar immersionBar = ImmersionBar.with(this)
                .setOnNavigationBarListener(new OnNavigationBarListener() {
                    @Override
                    public void onNavigationBarChange(boolean show, NavigationBarType type) {
                        // Re-runs the margin setup whenever the navigation bar shows, hides or
                        // changes type.
                        initNavigationMargin();
                    }
                });
        immersionBar.init();
        Component.inject(this, this);
    }

    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        Component.release(this);
        super.onDestroy();
    }

    public void showLoadingDialog(DialogInterface.OnCancelListener cancelListener) {
        // Only one dialog is tracked, so a showing one is dismissed before the field is replaced.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog(BaseActivity.this);
        mLoadingDialog.show();
        mLoadingDialog.setOnCancelListener(cancelListener);
    }

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Works when no dialog exists, as onDestroy relies on, and leaves the field null so the
        // next show creates a fresh dialog.
        mLoadingDialog = null;
    }

    /**
     * ThreadMode.MAIN makes the event bus deliver on the main thread, so finish() runs there
     * whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.ExitEvent event) {
        this.finish();
    }

}
