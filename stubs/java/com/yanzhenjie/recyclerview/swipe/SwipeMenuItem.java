// Stand-in for recyclerview-swipe's SwipeMenuItem: one button of a row's swipe menu.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.Color;

public class SwipeMenuItem {
    String mText;
    int mTextSize = 16;
    int mTextColor = Color.WHITE;
    int mWidth;
    int mHeight = -1;
    int mBackground;

    public SwipeMenuItem(Context context) {
    }

    public SwipeMenuItem setText(String text) {
        mText = text;
        return this;
    }

    /** In sp. */
    public SwipeMenuItem setTextSize(int textSize) {
        mTextSize = textSize;
        return this;
    }

    public SwipeMenuItem setTextColor(int textColor) {
        mTextColor = textColor;
        return this;
    }

    /** In px. */
    public SwipeMenuItem setWidth(int width) {
        mWidth = width;
        return this;
    }

    /** In px, or MATCH_PARENT for the row's height. */
    public SwipeMenuItem setHeight(int height) {
        mHeight = height;
        return this;
    }

    public SwipeMenuItem setBackground(int resId) {
        mBackground = resId;
        return this;
    }
}
