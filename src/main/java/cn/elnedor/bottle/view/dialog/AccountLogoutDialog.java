/*
 * Shows a two-button confirmation dialog built from the dialog_account_logout layout and reports a
 * confirmed choice through a Callback. BaseDialog's constructor calls getCustomView, which
 * inflates the layout and lets ViewBinder fill the @Bind fields and wire the @OnClick methods. The
 * OK handler closes the dialog and then calls the callback, while the cancel handler only closes
 * it.
 */
package cn.elnedor.bottle.view.dialog;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.annotate.ViewBinder;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseActivity;

public class AccountLogoutDialog extends BaseDialog {

    ///////////////////////////////////////////////////////////////////////////
    // 变量
    ///////////////////////////////////////////////////////////////////////////

    @Bind(R.id.btn_cancle)
    private Button btn_cancle;

    @Bind(R.id.btn_ok)
    private Button btn_ok;

    private BaseActivity mActivity;
    /**
     * May be null; onClickAccountLogout checks it before calling.
     */
    private Callback callback;


    ///////////////////////////////////////////////////////////////////////////
    // 构造
    ///////////////////////////////////////////////////////////////////////////
    public AccountLogoutDialog(BaseActivity activity, Callback callback) {
        // The super constructor already inflates and binds the view, so mActivity and callback are
        // still null while getCustomView runs; getCustomView only uses mContext, which BaseDialog
        // sets first.
        super(activity, R.style.CustomDialog);
        mActivity = activity;
        this.callback = callback;
    }

    ///////////////////////////////////////////////////////////////////////////
    // BaseDialog
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected View getCustomView() {
        // Inflated with a null parent because BaseDialog installs the returned view as the content
        // view itself.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_account_logout, null);
        ViewBinder.bind(this, view);
        return view;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 私有方法
    ///////////////////////////////////////////////////////////////////////////
    private class TextClick extends ClickableSpan {
        int type;

        TextClick(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View widget) {
            if (type == 0) {
                UIJumper.openWeb(mActivity, "http://api.example/agreement/detail?type=register", "用户协议");
            } else {
                UIJumper.openWeb(mActivity, "http://api.example/agreement/detail?type=privacy", "隐私政策");
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mActivity.getResources().getColor(R.color.blue_2dd5f6));
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Click
    ///////////////////////////////////////////////////////////////////////////

    @OnClick(R.id.btn_ok)
    public void onClickAccountLogout(View v) {
        // The dialog closes before the callback runs, and it closes even when no callback was
        // given.
        dismiss();
        if (callback != null) {
            callback.doSomeThing();
        }
    }

    @OnClick(R.id.btn_cancle)
    public void onClickClose(View v) {
        dismiss();
    }


    ///////////////////////////////////////////////////////////////////////////
    // 回调
    ///////////////////////////////////////////////////////////////////////////
    public interface Callback {
        /**
         * Called once per OK click, after the dialog has been dismissed.
         */
        public void doSomeThing();
    }
}
