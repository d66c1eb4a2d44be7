/*
 * Generic RecyclerView adapter: subclasses supply one item layout and a convert binding, and the
 * base adds click handling and an optional footer row. With load-more on, the count is the list
 * size plus one and the last position is the footer. The footer calls loadMore when it is bound
 * while data exists, no load is running and the end isn't reached; it sets isLoading and posts the
 * call. The caller must end each cycle with loadMoreComplete, loadEnd or reset, each of which
 * clears isLoading and rebinds everything. Until then the footer shows its loading view and
 * doesn't fire again.
 */
package cn.elnedor.bottle.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.elnedor.bottle.R;

import java.util.List;

/**
 * RecyclerView通用适配器, 可带"加载更多"底部栏(布局layout_load_more): 有数据时底部栏一出现就回调loadMore,
 * 直到loadMoreComplete/loadEnd/reset. 数据就是构造时传入的list, addData往里追加
 */
public abstract class RecycleViewBaseAdapter<T> extends RecyclerView.Adapter<RecycleViewBaseAdapter.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    protected Context mContext;
    protected List<T> mDatas;
    private boolean mCanLoadMore;
    private OnLoadMoreListener mLoadMoreListener;
    private OnItemClickListener<T> mItemClickListener;
    /**
     * isLoading blocks repeat loadMore calls, and isLoadEnd stops loading until reset. showEnd
     * decides whether the end view is shown.
     */
    private boolean isLoading = false, isLoadEnd = false, showEnd = false;

    public RecycleViewBaseAdapter(Context context, List<T> datas, boolean canLoadMore, OnLoadMoreListener listener) {
        this.mContext = context;
        this.mDatas = datas;
        this.mCanLoadMore = canLoadMore;
        this.mLoadMoreListener = listener;
    }

    protected abstract int getItemLayoutId();

    protected abstract void convert(ViewHolder holder, T item, int position);

    @Override
    public int getItemCount() {
        // Example: 20 items with load-more gives 21, with the footer at position 20. With an empty
        // list the footer is position 0.
        return mDatas.size() + (mCanLoadMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return mCanLoadMore && position == mDatas.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = viewType == TYPE_FOOTER ? R.layout.layout_load_more : getItemLayoutId();
        return new ViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            bindFooter(holder);
            return;
        }
        final T item = mDatas.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the bound position can go stale after
                // removals. NO_POSITION and the footer position are ignored.
                int pos = holder.getAdapterPosition();
                if (mItemClickListener != null && pos != RecyclerView.NO_POSITION && pos < mDatas.size()) {
                    mItemClickListener.onItemClick(holder, mDatas.get(pos), pos);
                }
            }
        });
        convert(holder, item, position);
    }

    private void bindFooter(ViewHolder holder) {
        // 底部栏出现时自动加载下一页; 没有数据时不加载(首页由刷新负责)
        if (!isLoading && !isLoadEnd && !mDatas.isEmpty() && mLoadMoreListener != null) {
            isLoading = true;
            // 不在布局过程中回调, 以免回调里刷新适配器
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    mLoadMoreListener.loadMore();
                }
            });
        }
        // Visibility is recomputed on every bind, so the notifyDataSetChanged in the state methods
        // is what updates the footer. The fail view is always hidden.
        holder.getView(R.id.load_more_loading_view).setVisibility(isLoading ? View.VISIBLE : View.GONE);
        holder.getView(R.id.load_more_load_fail_view).setVisibility(View.GONE);
        holder.getView(R.id.load_more_load_end_view).setVisibility(isLoadEnd && showEnd ? View.VISIBLE : View.GONE);
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    public void addData(List<T> datas) {
        // Appends to the list given to the constructor or setNewData. That list is the one the
        // caller passed in.
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void setNewData(List<T> datas) {
        // Replaces the list without touching the load flags; reset handles those.
        mDatas = datas;
        notifyDataSetChanged();
    }

    public void remove(int position) {
        if (position >= 0 && position < mDatas.size()) {
            mDatas.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * 重置加载状态
     */
    public void reset() {
        isLoading = false;
        isLoadEnd = false;
        showEnd = false;
        notifyDataSetChanged();
    }

    /**
     * 一页加载完(不是最后一页)
     */
    public void loadMoreComplete() {
        isLoading = false;
        notifyDataSetChanged();
    }

    /**
     * 加载到最后一页, hasData为true时底部显示"没有更多"
     */
    public void loadEnd(boolean hasData) {
        isLoading = false;
        isLoadEnd = true;
        // With hasData false, loading stops but the footer shows neither view.
        showEnd = hasData;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.mItemClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Caches views by id, so findViewById runs once per id per holder. An id that isn't found
         * stores null and is looked up again next time.
         */
        private SparseArray<View> mViews = new SparseArray<>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public View getView(int id) {
            View view = mViews.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                mViews.put(id, view);
            }
            return view;
        }

        public void setText(int id, String text) {
            ((TextView) getView(id)).setText(text);
        }

        public void setBackgroundResource(int id, int res) {
            getView(id).setBackgroundResource(res);
        }
    }

    /**
     * Adds nothing to LoadMoreHelper.OnLoadMoreListener; the adapter only calls its loadMore.
     */
    public interface OnLoadMoreListener extends LoadMoreHelper.OnLoadMoreListener {

    }

    public interface OnItemClickListener<T> {

        void onItemClick(ViewHolder holder, T item, int position);
    }
}
