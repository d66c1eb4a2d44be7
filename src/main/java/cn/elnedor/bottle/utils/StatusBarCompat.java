/*
 * Colors the status bar area for a window that draws under it. The first child of the content
 * frame gets its top padding raised by the status bar height. A view of that height in the theme's
 * colorPrimary is then added to the content frame, so the layout sits below the bar and the bar's
 * space is filled.
 */
package cn.elnedor.bottle.utils;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 透明状态栏下的状态栏着色: 内容留出状态栏高度, 并在顶部放一个主题主色的占位View
 */
public class StatusBarCompat {

    private StatusBarCompat() {

    }

    public static void compat(Activity activity) {
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(activity);
        if (contentView.getChildCount() > 0) {
            View content = contentView.getChildAt(0);
            content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + statusBarHeight,
                    content.getPaddingRight(), content.getPaddingBottom());
        }
        View statusBarView = new View(activity);
        statusBarView.setBackgroundColor(getPrimaryColor(activity));
        // Added after the existing child, so it draws over that child's top padding.
        contentView.addView(statusBarView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
    }

    private static int getPrimaryColor(Activity activity) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
        // Gives 0 when colorPrimary isn't set in the theme.
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    private static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the system dimen is missing, the height is 0, so no padding is added and the
        // colored view has no height.
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
