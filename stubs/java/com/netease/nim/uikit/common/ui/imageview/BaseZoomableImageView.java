// Stand-in for the NIM UIKit zoomable image view: an ImageView holding the shown bitmap.
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

/**
 * Unlike the UIKit zoomable view, this one has no zoom, pan or gestures.
 */
public class BaseZoomableImageView extends ImageView {
    protected ViewPager mViewPager;

    public BaseZoomableImageView(Context context) {
        super(context);
    }

    public BaseZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    public void clear() {
        setImageBitmap(null);
    }
}
