/*
 * A two-button confirm dialog set up through chained setters, each of which returns this. Title
 * and message are applied only when non-empty. A button is shown only once it gets text, and every
 * setter calls refresh so the dividers and button bar match the visible buttons whatever the call
 * order.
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

/**
 * 公共的确认对话框，带左右两个按钮
 *
 */
public class PConfirmDialog extends BaseDialog{
    @Bind(R.id.tv_title) private TextView tv_title;
    @Bind(R.id.tv_msg) private TextView mMessage;
    @Bind(R.id.btn_ok) private Button mOkBtn;
    @Bind(R.id.btn_cancle) private Button mCancleBtn;
    @Bind(R.id.ll_btn_container) private LinearLayout mBtnContainer;
    @Bind(R.id.line1) private View line1;
    @Bind(R.id.line2) private View line2;

    public PConfirmDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected View getCustomView() {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.dialog_pconfirm, null);
        ViewBinder.bind(this,v);
        return v;
    }

    /**
     * A null or empty title keeps the layout's own text, yet refresh still runs.
     */
    public PConfirmDialog setTitle(String title){
        if(!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        }
        refresh();
        return this;
    }

    public PConfirmDialog setMessage(String msg){
        if(!TextUtils.isEmpty(msg)){
            mMessage.setText(msg);
        }
        refresh();
        return this;
    }

    public PConfirmDialog setPositiveButton(String btnTxt,int RId,final View.OnClickListener listener){
        if(!TextUtils.isEmpty(btnTxt)){
            mOkBtn.setVisibility(View.VISIBLE);
            mOkBtn.setText(btnTxt);
            // RId goes to setTextColor as a color value. A value of 0 leaves the layout's color
            // unchanged.
            if(RId != 0)mOkBtn.setTextColor(RId);
            // With no listener the button only closes the dialog. With a listener, the listener
            // runs first and then the dialog closes.
            if(listener == null){
                mOkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }else{
                mOkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(v);
                        dismiss();
                    }
                });
            }

        }
        refresh();
        return this;
    }

    public PConfirmDialog setPositiveButton(String txt,final View.OnClickListener listener){
        // Passes 0 so the button keeps its default text color.
        return setPositiveButton(txt,0,listener);
    }

    public PConfirmDialog setNegativeButton(String btnTxt,final View.OnClickListener listener){
        if(!TextUtils.isEmpty(btnTxt)){
            mCancleBtn.setVisibility(View.VISIBLE);
            mCancleBtn.setText(btnTxt);
            if(listener == null){
                mCancleBtn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }else{
                // A supplied listener replaces the dismiss, so the caller must close the dialog
                // itself.
                mCancleBtn.setOnClickListener(listener);
            }
        }
        refresh();
        return this;
    }

    @Override
    public void show(){
        super.show();
    }


    /**
     * Only ever shows views and never hides them. With only OK set, line1 and the button bar
     * appear and line2 stays as laid out. With both buttons set, line2 appears too.
     */
    private void refresh(){
        if(mCancleBtn.getVisibility() == View.VISIBLE || mOkBtn.getVisibility() == View.VISIBLE){
            line1.setVisibility(View.VISIBLE);
            mBtnContainer.setVisibility(View.VISIBLE);
        }
        if(mCancleBtn.getVisibility() == View.VISIBLE && mOkBtn.getVisibility() == View.VISIBLE){
            line2.setVisibility(View.VISIBLE);
        }
    }
}
