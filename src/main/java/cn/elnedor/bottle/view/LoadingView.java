/*
 * Provides an inflated overlay that switches between a spinning loading animation, a tappable
 * error panel, and being hidden, driven by integer status codes passed to setStatue. Tapping the
 * error panel calls the refresh listener and switches back to the loading state.
 */
package cn.elnedor.bottle.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.elnedor.bottle.R;

public class LoadingView extends LinearLayout implements View.OnClickListener {

    /**
     * Only the first four codes have their own branch in setStatue; GONE, LOADING_DIALOG and any
     * other value fall into the final branch and hide the view.
     */
    public static final int LOADING = 0;//等待加载
    public static final int STOP_LOADING = 1;//停止加载
    public static final int NO_DATA = 2;//无数据
    public static final int NO_NETWORK = 3;//无网络
    public static final int GONE = 4;
    public static final int LOADING_DIALOG = 5;

    private View mView;
    private ImageView imageView;
    private LinearLayout mLlLoading;
    private RelativeLayout mRlError;
    private AnimationDrawable mAni;
    private ProgressBar pBar;
    private OnRefreshListener mListener;

    public void setRefrechListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflate.inflate(R.layout.layout_loading, this);
        imageView = (ImageView) mView.findViewById(R.id.iv_loading);
        mLlLoading = (LinearLayout) mView.findViewById(R.id.ll_loading);
        mRlError = (RelativeLayout) mView.findViewById(R.id.rl_error);
        mRlError.setOnClickListener(this);
        // The cast requires the iv_loading background to be an AnimationDrawable.
        mAni = (AnimationDrawable) imageView.getBackground();
        pBar = (ProgressBar) mView.findViewById(R.id.pb_loading);
        // The view starts hidden until a caller sets a status.
        setStatue(GONE);
    }

    /*立刻刷新状态*/
    public void setStatue(int statue) {
        // The view is made visible first, and the stop and hide branches then set it back to GONE.
        setVisibility(View.VISIBLE);
        try {
            if (statue == LOADING) {
                mRlError.setVisibility(View.GONE);
                mLlLoading.setVisibility(View.VISIBLE);
                mAni.start();
            } else if (statue == STOP_LOADING) {
                mAni.stop();
                setVisibility(View.GONE);
            } else if (statue == NO_DATA) {
                mAni.stop();
                // NO_DATA and NO_NETWORK both show the same error panel.
                mRlError.setVisibility(View.VISIBLE);
                mLlLoading.setVisibility(View.GONE);
            } else if (statue == NO_NETWORK) {
                mAni.stop();
                mRlError.setVisibility(View.VISIBLE);
                mLlLoading.setVisibility(View.GONE);
            } else {//GONE
                mAni.stop();
                setVisibility(View.GONE);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The click does nothing without a listener, and with one the view does not enter the
        // loading state by itself.
        if (mListener != null) {
            mListener.refresh();
            setStatue(LOADING);
        }
    }

    public interface OnRefreshListener {
        void refresh();
    }
}
