/*
 * Adapts a list to ListView with view recycling. getView asks the ViewCreator for a holder only
 * when no recycled row is given, stores it in the row's tag, and has the creator bind the item on
 * every call. DefaultViewHolder caches findViewById results per id, so a recycled row looks each
 * id up once.
 */
package cn.elnedor.bottle.view.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import java.util.List;

/**
 * ListView adapter over a list; rows are created and bound by a ViewCreator.
 */
public class BaseAdapter<T, H extends BaseAdapter.ViewHolder> extends android.widget.BaseAdapter {

    private List<T> mData;
    private ViewCreator<T, H> mCreator;

    public BaseAdapter(List<T> data, ViewCreator<T, H> creator) {
        mData = data;
        mCreator = creator;
    }

    @Override
    public int getCount() {
        // The list must not be null; it is read directly on every call.
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are inserted or removed.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView == null) {
            // The view type comes from getItemViewType, which this class does not override, so it
            // is 0 unless a subclass changes it.
            holder = mCreator.createHolder(getItemViewType(position), parent);
            convertView = holder.mView;
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder stored above in its tag; a row tagged with
            // anything else would fail this cast.
            holder = (H) convertView.getTag();
        }
        mCreator.bindData(position, holder, getItem(position));
        return convertView;
    }

    /**
     * The live list; changes made through it need notifyDataSetChanged.
     */
    public List<T> getData() {
        return mData;
    }

    public void addData(List<T> data) {
        // Appends in place, so the current list must support addAll.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows with the given list.
     */
    public void update(List<T> data) {
        // The adapter holds the given list itself, so later changes made through it show after
        // notifyDataSetChanged.
        mData = data;
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public View mView;

        public ViewHolder(View view) {
            mView = view;
        }
    }

    /**
     * Finds child views by id once and keeps them.
     */
    public static class DefaultViewHolder extends ViewHolder {
        private SparseArray<View> mViews = new SparseArray<>();

        public DefaultViewHolder(View view) {
            super(view);
        }

        public static DefaultViewHolder create(Context context, @LayoutRes int layoutId, ViewGroup parent) {
            return new DefaultViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        }

        public void hold(int... ids) {
            for (int id : ids) {
                get(id);
            }
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V get(int id) {
            View view = mViews.get(id);
            // An id that is not found is cached as null, so it is looked up again on the next
            // call.
            if (view == null) {
                view = mView.findViewById(id);
                mViews.put(id, view);
            }
            return (V) view;
        }

        public void setText(int id, CharSequence text) {
            TextView view = get(id);
            view.setText(text);
        }

        public void setBackgroundResource(int id, int res) {
            get(id).setBackgroundResource(res);
        }
    }
}
