/*
 * Static helpers for views: toggling visibility, sizing a ListView or GridView to the full height
 * of its rows, refreshing a single visible list row, and setting sized compound drawables on a
 * TextView. The sizing methods measure each row through the adapter's getView and write the sum
 * into the layout params, so the adapter and the view's width should be in place before they are
 * called.
 */
package cn.elnedor.bottle.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ViewUtils {
    /**
     * 视图gone
     *
     * @param view    视图
     * @param visible 是否隐藏(true是，false否)
     */
    public static void gone(View view, boolean visible) {
        // A null view is ignored. Note that true hides the view as GONE and false makes it
        // VISIBLE.
        if (view != null) {
            if (visible) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 计算ListView的高度
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // A height spec of 0 is UNSPECIFIED mode, so each row is measured at its natural
            // height within the list's width.
            listItem.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST), 0);
            // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so 5 rows with 2px dividers add 8px. With an empty
        // adapter no divider height is added.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }


    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int columns = gridView.getNumColumns();
        // A non-positive column count would divide by zero below and make the loop step by zero,
        // so it returns first.
        if (columns <= 0) {
            return;
        }
        int totalHeight = 0;
        // Only the first item of each row is measured: 7 items in 3 columns visit i = 0, 3, 6,
        // giving three row heights. No vertical spacing is added.
        for (int i = 0; i < listAdapter.getCount(); i += columns) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, gridView);
            // Each item gets an equal share of the width, e.g. 600px over 3 columns allows 200px.
            listItem.measure(View.MeasureSpec.makeMeasureSpec(gridView.getWidth() / columns, View.MeasureSpec.AT_MOST), 0);
            // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    /**
     * Update w.r.t ListView.
     */
    public static <M> void updateOne(ListView listView, int position, M data, IUpdateListener<M> listener) {
        int visibleFirstPosition = listView.getFirstVisiblePosition();
        int visibleLastPosition = listView.getLastVisiblePosition();
        // Rows outside the visible range have no child view, so nothing is updated for them. Child
        // index is relative: with first visible 10 and position 12, child 2 is passed.
        if (position >= visibleFirstPosition && position <= visibleLastPosition) {
            View view = listView.getChildAt(position - visibleFirstPosition);
            if (listener != null) {
                listener.update(view, data);
            }
        }
    }

    /**
     * Update only visible items w.r.t ListView.
     */
    public interface IUpdateListener<M> {
        void update(View view, M data);
    }

    /**
     * 设置drawableLtftTopRightBottom
     */
    public static void setCompoundDrawables(TextView textView, int leftId, int topId, int rightId, int bottomId) {
        Drawable drawableLeft = null;
        Drawable drawableTop = null;
        Drawable drawableRight = null;
        Drawable drawableBottom = null;

        // A non-positive id leaves that side null, which clears any drawable already on that side;
        // each loaded drawable is bounded to its minimum size.
        if (leftId > 0) {
            drawableLeft = textView.getContext().getDrawable(leftId);
            if (drawableLeft != null) {
                drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            }
        }
        if (topId > 0) {
            drawableTop = textView.getContext().getDrawable(topId);
            if (drawableTop != null) {
                drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
            }
        }
        if (rightId > 0) {
            drawableRight = textView.getContext().getDrawable(rightId);
            if (drawableRight != null) {
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            }
        }
        if (bottomId > 0) {
            drawableBottom = textView.getContext().getDrawable(bottomId);
            if (drawableBottom != null) {
                drawableBottom.setBounds(0, 0, drawableBottom.getMinimumWidth(), drawableBottom.getMinimumHeight());
            }
        }
        try {
            //调用setCompoundDrawables在drawable设置大小无效，需要调用drawable.setBounds(x,x,x,x)设置大小才有效果
            textView.setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
