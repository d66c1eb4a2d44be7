// Stand-in for recyclerview-swipe's SwipeMenu: the items of one side of a row's menu.
package com.yanzhenjie.recyclerview.swipe;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> mItems = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    int width() {
        int w = 0;
        for (SwipeMenuItem item : mItems) w += item.mWidth;
        return w;
    }
}
