/*
 * Base RecyclerView adapter over a LinkedList that leaves layout choice, one-time holder setup and
 * per-row binding to subclasses. Holders are built by BaseViewHolder.create from
 * getLayoutId(viewType) and passed once to onViewHolderCreated. Each holder then gets click and
 * long-click handlers that forward to the optional OnItemClickListener. Binding hands each item of
 * mDatas to convert.
 */
package cn.elnedor.bottle.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

public abstract class MultiItemTypeAdapter<T>
        extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;
    /**
     * Live list the adapter reads; item count and indexes come straight from it, so callers who
     * change it through getDatas must notify the adapter themselves.
     */
    protected LinkedList<T> mDatas;
    protected OnItemClickListener mOnItemClickListener;

    public MultiItemTypeAdapter(Context context, LinkedList<T> data) {
        mContext = context;
        mDatas = data;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseViewHolder holder = BaseViewHolder.create(mContext, parent, getLayoutId(viewType));
        onViewHolderCreated(holder, holder.getConvertView());

        setListener(parent, holder, viewType);

        return holder;
    }

    protected void setListener(final ViewGroup parent, final BaseViewHolder viewHolder, int viewType) {

        // Listeners are attached once per holder, and the position is read at click time with
        // getAdapterPosition, so it follows moves and removals made after binding. The null check
        // at click time lets the listener be set after holders already exist.
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v, viewHolder, position);
                }
            }

        });

        viewHolder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    return mOnItemClickListener.onItemLongClick(v, viewHolder, position);
                }
                // Without a listener the long click is not consumed.
                return false;
            }
        });

    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public LinkedList<T> getDatas() {
        return mDatas;
    }

    public abstract int getLayoutId(int position);

    public abstract void convert(BaseViewHolder holder, T t, int position);

    public abstract void onViewHolderCreated(BaseViewHolder holder, View itemView);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);
        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

}
