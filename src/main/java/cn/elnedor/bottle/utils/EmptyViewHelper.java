package cn.elnedor.bottle.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.elnedor.bottle.R;

/**
 * 列表的空数据/加载失败占位. 构造时把刷新布局里的内容(如ListView)和占位View一起放进一个FrameLayout,
 * 所以要在刷新布局第一次测量之前创建. 显示占位时内容隐藏, 下拉或点击占位都会调用onRefresh
 */
public class EmptyViewHelper {

    private SwipeRefreshLayout mRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener mListener;
    private View mContent;
    private LinearLayout mEmptyView;
    private ImageView mIconView;
    private TextView mTextView;

    public EmptyViewHelper(SwipeRefreshLayout refreshLayout, SwipeRefreshLayout.OnRefreshListener listener) {
        this.mRefreshLayout = refreshLayout;
        this.mListener = listener;
        Context context = refreshLayout.getContext();

        mEmptyView = new LinearLayout(context);
        mEmptyView.setOrientation(LinearLayout.VERTICAL);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setVisibility(View.GONE);
        mIconView = new ImageView(context);
        mEmptyView.addView(mIconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTextView = new TextView(context);
        mTextView.setTextColor(0xff999999);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setPadding(0, DensityUtil.dp2px(context, 12), 0, 0);
        mEmptyView.addView(mTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRefreshLayout.setRefreshing(true);
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });

        FrameLayout frame = new FrameLayout(context);
        // 刷新布局在构造时先加了自己的进度圈, 布局文件里的内容是最后一个子View
        mContent = refreshLayout.getChildAt(refreshLayout.getChildCount() - 1);
        refreshLayout.removeView(mContent);
        frame.addView(mContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(mEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 下拉判断仍以列表能否上滚为准
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, View child) {
                return mContent.getVisibility() == View.VISIBLE && mContent.canScrollVertically(-1);
            }
        });
    }

    /**
     * 有数据时调用: 隐藏占位, 显示内容
     */
    public void reset() {
        mEmptyView.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
    }

    public void showEmpty() {
        show(0, "暂无数据");
    }

    public void showEmpty(@DrawableRes int icon, String text) {
        show(icon, text);
    }

    public void showError() {
        show(R.drawable.load_fail, "加载失败，点击重试");
    }

    private void show(int icon, String text) {
        mRefreshLayout.setRefreshing(false);
        if (icon != 0) {
            mIconView.setImageResource(icon);
            mIconView.setVisibility(View.VISIBLE);
        } else {
            mIconView.setVisibility(View.GONE);
        }
        mTextView.setText(text);
        mContent.setVisibility(View.INVISIBLE);
        mEmptyView.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.VISIBLE);
    }
}
