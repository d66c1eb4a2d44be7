// Stand-in for recyclerview-swipe's SwipeMenuBridge: the row whose menu item was tapped.
package com.yanzhenjie.recyclerview.swipe;

public class SwipeMenuBridge {
    private final SwipeMenuRecyclerView mView;
    private final int mAdapterPosition;

    SwipeMenuBridge(SwipeMenuRecyclerView view, int adapterPosition) {
        mView = view;
        mAdapterPosition = adapterPosition;
    }

    public int getAdapterPosition() {
        return mAdapterPosition;
    }

    public void closeMenu() {
        mView.closeMenu();
    }
}
