/*
 * A BaseDialog in the loading style whose layout holds one LoadingView, set to state 0 as soon as
 * the dialog is built.
 */
package cn.elnedor.bottle.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.ViewBinder;
import cn.elnedor.bottle.view.LoadingView;

public class LoadingDialog extends BaseDialog {
    @Bind(R.id.view_loading) private LoadingView mLoadView;
    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        // Reads mLoadView, so it depends on the view having been bound by the time the superclass
        // constructor returns.
        initLoadView();
    }

    @Override
    protected View getCustomView() {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.dialog_loading, null);
        ViewBinder.bind(this,v);
        return v;
    }

    private void initLoadView(){
        mLoadView.setStatue(0);
    }
}
