/*
 * Returns the pixel width and height from the context's resource display metrics.
 */
package cn.elnedor.bottle.utils;

import android.content.Context;

/**
 * 屏幕尺寸(px)
 */
public class ScreenUtil {

    private ScreenUtil() {

    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
