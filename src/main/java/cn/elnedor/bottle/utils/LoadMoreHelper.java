/*
 * Attaches a footer to a ListView and watches scrolling so that, once the user stops scrolling
 * with the last row on screen, a listener is asked for the next page. The caller then reports how
 * that page went through loadMoreComplete, loadMoreFail or loadEnd. Each of these clears the
 * in-progress flag and switches which of the footer's three child views (loading, failed, end) is
 * visible. No new request is made while one is pending, or after the end has been reached until
 * reset clears both flags and hides the footer.
 */
package cn.elnedor.bottle.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elnedor.bottle.R;

/**
 * 滚动到listView底部时自动加载更多的工具类,应用时只需new一个LoadMoreHelper对象,然后在OnLoadMoreListener监听回调中获取更多数据
 */
public class LoadMoreHelper implements AbsListView.OnScrollListener {

    private OnLoadMoreListener mListener;
    private ListView mListView;
    public View mLoadMoreView;
    private View loadingView, loadFailView, loadEndView;

    private boolean isLoading = false, isLoadEnd = false;
    /**
     * Written by onScroll and compared in onScrollStateChanged; they are equal when the bottom row
     * is on screen, e.g. firstVisibleItem 10 with 8 visible rows and 18 items gives 18 == 18.
     */
    private int last_index, total_index;

    public LoadMoreHelper(ListView view, OnLoadMoreListener l) {

        this.mListView = view;
        this.mListener = l;

        this.mLoadMoreView = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_load_more, null);
        this.mLoadMoreView.setVisibility(View.VISIBLE);
        this.loadingView = mLoadMoreView.findViewById(R.id.load_more_loading_view);
        this.loadFailView = mLoadMoreView.findViewById(R.id.load_more_load_fail_view);
        this.loadEndView = mLoadMoreView.findViewById(R.id.load_more_load_end_view);

        // setOnScrollListener keeps a single listener, so this replaces any scroll listener the
        // ListView already had.
        this.mListView.setOnScrollListener(this);
        // The footer is counted in totalItemCount, so it is the row that must come into view to
        // trigger loading; isSelectable false keeps it from being clicked as a list item.
        this.mListView.addFooterView(mLoadMoreView, null, false);
    }

    public void setColor(int color) {
        ((TextView) mLoadMoreView.findViewById(R.id.tv_none)).setTextColor(color);
        ((TextView) mLoadMoreView.findViewById(R.id.tv_prompt)).setTextColor(color);
        ((TextView) mLoadMoreView.findViewById(R.id.loading_text)).setTextColor(color);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load is triggered only when scrolling settles at the bottom, not during a fling, and
        // only if no request is pending.
        if (last_index == total_index && scrollState == SCROLL_STATE_IDLE && !isLoading) {
            onLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        last_index = firstVisibleItem + visibleItemCount;
        total_index = totalItemCount;
    }

    private void onLoading() {

        // After loadEnd, scrolling never asks for more pages until reset is called.
        if (isLoadEnd) {
            return;
        }

        isLoading = true;
        mLoadMoreView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadFailView.setVisibility(View.GONE);
        loadEndView.setVisibility(View.GONE);
        if (mListener != null) {
            mListener.loadMore();
        }
    }

    /**
     * 重置状态,并隐藏底部视图
     */
    public void reset() {

        this.isLoading = false;
        this.isLoadEnd = false;
        loadingView.setVisibility(View.GONE);
        loadEndView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        mLoadMoreView.setVisibility(View.GONE);
    }

    /**
     * 每页加载完毕调用(非最后一页), 隐藏底部视图
     */
    public void loadMoreComplete() {

        isLoading = false;
        mLoadMoreView.setVisibility(View.GONE);
    }

    /**
     * 加载更多失败时调用, 隐藏loadingView,显示loadFailView
     */
    public void loadMoreFail(boolean hasData) {

        isLoading = false;
        loadingView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.VISIBLE);
        loadEndView.setVisibility(View.GONE);
        // Tapping the fail view retries by calling onLoading directly, without the scroll or
        // isLoading checks.
        loadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoading();
            }
        });
        if(hasData){
            mLoadMoreView.setVisibility(View.VISIBLE);
        }else{
            mLoadMoreView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载到最后一页时调用
     */
    public void loadEnd() {

        isLoading = false;
        isLoadEnd = true;
        loadingView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        loadEndView.setVisibility(View.VISIBLE);
        mLoadMoreView.setVisibility(View.VISIBLE);
    }

    /**
     * @param hasData 若hasData为false,则自动隐藏底部视图
     */
    public void loadEnd(boolean hasData) {

        // loadEnd first shows the footer; hasData false then hides it again while isLoadEnd stays
        // true.
        loadEnd();
        if (hasData) {
            mLoadMoreView.setVisibility(View.VISIBLE);
        } else {
            mLoadMoreView.setVisibility(View.GONE);
        }
    }


    public interface OnLoadMoreListener{

        void loadMore();
    }
}
