// Stand-in for the NIM UIKit (customised) message thumbnail view: an ImageView that loads a resource, a file or a URL.
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class MsgThumbImageView extends ImageView {
    public MsgThumbImageView(Context context) {
        super(context);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadAsResource(int resId, int maskResId) {
        setImageResource(resId);
    }

    /** path is a local file path or a URL; defaultResId shows while loading and on failure. */
    public void loadAsPath(String path, int width, int height, int maskResId, int defaultResId) {
        if (TextUtils.isEmpty(path)) {
            setImageResource(defaultResId);
            return;
        }
        Glide.with(getContext()).load(path).placeholder(defaultResId).error(defaultResId).override(width, height).into(this);
    }
}
