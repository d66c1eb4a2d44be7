/*
 * Attaches a global layout listener to the first child of the activity's content frame. Whenever
 * the visible window bottom changes, it sets that child's height to fit above the keyboard, or
 * back to match parent. assistActivity must be called after the content view is set; otherwise no
 * child exists and nothing is attached.
 */
package cn.elnedor.bottle.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏/透明状态栏时adjustResize无效(Android issue 5497): 软键盘弹出时手动把内容高度改为可见区域高度
 */
public class AndroidBug5497Workaround {

    private View mChildOfContent;
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams frameLayoutParams;

    public static void assistActivity(Activity activity) {
        // The instance is not kept here; the listener registered in the constructor holds a
        // reference to it.
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        mChildOfContent = content.getChildAt(0);
        frameLayoutParams = mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // r.bottom is the lowest visible y in window coordinates, so it drops by the keyboard
        // height when the keyboard shows.
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A gap of more than a quarter of the root height counts as a keyboard: root 1920 with
            // visible bottom 1100 gives 820 > 480, so height becomes 1100; a small gap such as a
            // 144 px navigation bar restores MATCH_PARENT.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // 键盘弹出
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            mChildOfContent.requestLayout();
            // Remembered so later layout passes with the same bottom do nothing; without it,
            // requestLayout would trigger resizing again on every pass.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
