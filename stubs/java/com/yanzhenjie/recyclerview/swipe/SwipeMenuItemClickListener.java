// Stand-in for recyclerview-swipe's SwipeMenuItemClickListener: called when a menu item is tapped.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuItemClickListener {
    void onItemClick(SwipeMenuBridge menuBridge);
}
