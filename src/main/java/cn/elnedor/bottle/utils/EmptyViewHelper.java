/*
 * Adds a tap-to-retry placeholder over a SwipeRefreshLayout. The constructor builds a vertical
 * icon-and-text view, then wraps the refresh layout and the placeholder together in a FrameLayout
 * that takes the refresh layout's old index and layout params in its parent. show, reached through
 * showEmpty or showError, stops the spinner, hides the content with INVISIBLE and shows the
 * placeholder, and reset reverses that. Tapping the placeholder turns the spinner on and calls the
 * given listener, so the caller's refresh path runs again and later calls reset or show.
 */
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.elnedor.bottle.R;

/**
 * 列表的空数据/加载失败占位. 构造时把刷新布局和盖在它上面的占位View一起放进一个FrameLayout(刷新布局要有父View).
 * 显示占位时内容隐藏, 点击占位会调用onRefresh
 */
public class EmptyViewHelper {

    private SwipeRefreshLayout mRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener mListener;
    /**
     * The last child of the refresh layout, hidden while the placeholder shows. It stays inside
     * the refresh layout.
     */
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
        // Starts hidden, so the content shows until show is called.
        mEmptyView.setVisibility(View.GONE);
        mIconView = new ImageView(context);
        mEmptyView.addView(mIconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTextView = new TextView(context);
        mTextView.setTextColor(0xff999999);
        mTextView.setGravity(Gravity.CENTER);
        // Leaves a 12dp gap between the icon and the text.
        mTextView.setPadding(0, DensityUtil.dp2px(context, 12), 0, 0);
        mEmptyView.addView(mTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is turned on before the listener runs, and show turns it off again.
                mRefreshLayout.setRefreshing(true);
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });

        // 刷新布局在构造时先加了自己的进度圈, 布局文件里的内容是最后一个子View. 刷新布局可能已记下它作为下拉目标
        // (setColorScheme就会), 所以内容留在原处, 占位View和刷新布局一起放进一个FrameLayout, 盖在上面
        mContent = refreshLayout.getChildAt(refreshLayout.getChildCount() - 1);
        // The refresh layout must already have a parent, or parent is null and the next line
        // throws.
        ViewGroup parent = (ViewGroup) refreshLayout.getParent();
        // The index and params are read before removal, so the frame takes the refresh layout's
        // place and size.
        int index = parent.indexOfChild(refreshLayout);
        ViewGroup.LayoutParams params = refreshLayout.getLayoutParams();
        parent.removeView(refreshLayout);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(refreshLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the refresh layout, so it draws on top of it.
        frame.addView(mEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(frame, index, params);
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
        // An icon of 0 means no icon, as in the no-argument showEmpty.
        if (icon != 0) {
            mIconView.setImageResource(icon);
            mIconView.setVisibility(View.VISIBLE);
        } else {
            mIconView.setVisibility(View.GONE);
        }
        mTextView.setText(text);
        // INVISIBLE keeps the content laid out at its size while it is not drawn.
        mContent.setVisibility(View.INVISIBLE);
        mEmptyView.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.VISIBLE);
    }
}
