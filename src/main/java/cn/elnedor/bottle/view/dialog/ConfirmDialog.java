/*
 * Chainable confirm dialog: each setter returns this and then calls refresh, so callers can build
 * it in one expression before show. Buttons start as the layout defines them and are made visible
 * only when given non-empty text. refresh then reveals the top divider and the button row when
 * either button is visible, and the divider between the buttons only when both are.
 */
package cn.elnedor.bottle.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.ViewBinder;

public class ConfirmDialog extends BaseDialog {

    @Bind(R.id.tv_msg)
    private TextView mMessage;

    @Bind(R.id.btn_cancle)
    private Button mCancleBtn;

    @Bind(R.id.btn_ok)
    private Button mOkBtn;

    @Bind(R.id.line1)
    private View line1;

    @Bind(R.id.line2)
    private View line2;

    @Bind(R.id.ll_btn_container)
    private LinearLayout mBtnContainer;

    public ConfirmDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected View getCustomView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_confirm, null);
        ViewBinder.bind(this, view);
        return view;
    }

    /**
     * A null or empty message keeps the layout's text. The views must be bound during super().
     */
    public ConfirmDialog setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            mMessage.setText(message);
        }

        refresh();
        return this;
    }

    public ConfirmDialog setPositiveButton(String okText, View.OnClickListener listener) {
        return setPositiveButton(okText, 0, listener);
    }

    /**
     * textColor 0 keeps the layout color. Without a listener the button just dismisses. A custom
     * listener must dismiss the dialog itself if needed.
     */
    public ConfirmDialog setPositiveButton(String okText, int textColor, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(okText)) {
            mOkBtn.setVisibility(View.VISIBLE);
            mOkBtn.setText(okText);

            if (textColor != 0) mOkBtn.setTextColor(textColor);

            if (listener == null) {
                mOkBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            } else {
                mOkBtn.setOnClickListener(listener);
            }
        }

        refresh();
        return this;
    }

    /**
     * Empty text leaves the button untouched and ignores the listener.
     */
    public ConfirmDialog setNegativeButton(String cancelText, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(cancelText)) {
            mCancleBtn.setVisibility(View.VISIBLE);
            mCancleBtn.setText(cancelText);

            if (listener == null) {
                mCancleBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            } else {
                mCancleBtn.setOnClickListener(listener);
            }
        }

        refresh();
        return this;
    }

    @Override
    public void show() {
        super.show();

    }

    /**
     * Only ever turns views on and never hides them again, so a button once shown stays shown,
     * along with its dividers.
     */
    private void refresh() {
        if (mCancleBtn.getVisibility() == View.VISIBLE || mOkBtn.getVisibility() == View.VISIBLE) {
            line1.setVisibility(View.VISIBLE);
            mBtnContainer.setVisibility(View.VISIBLE);
        }

        if (mCancleBtn.getVisibility() == View.VISIBLE && mOkBtn.getVisibility() == View.VISIBLE) {
            line2.setVisibility(View.VISIBLE);
        }
    }

}
