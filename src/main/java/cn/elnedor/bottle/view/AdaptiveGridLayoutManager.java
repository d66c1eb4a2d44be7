/*
 * GridLayoutManager that also keeps the RecyclerView and span count it was created with, leaving
 * the layout itself to GridLayoutManager.
 */
package cn.elnedor.bottle.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AdaptiveGridLayoutManager extends GridLayoutManager {
    private RecyclerView mRecyclerView;
    private int spanCount;

    public AdaptiveGridLayoutManager(Context context, RecyclerView mRecyclerView, int spanCount) {
        // Defaults to vertical orientation without reversed layout.
        this(context, mRecyclerView, spanCount, RecyclerView.VERTICAL, false);
    }

    public AdaptiveGridLayoutManager(Context context, RecyclerView mRecyclerView, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        this.spanCount = spanCount;
        this.mRecyclerView = mRecyclerView;
    }

}
