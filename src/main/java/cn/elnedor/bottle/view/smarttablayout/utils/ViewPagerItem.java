package cn.elnedor.bottle.view.smarttablayout.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

/**
 * One page of a ViewPagerItemAdapter: a title, a width (fraction of the pager) and a layout.
 */
public class ViewPagerItem {

    private final CharSequence title;
    private final float width;
    private final int resource;

    protected ViewPagerItem(CharSequence title, float width, @LayoutRes int resource) {
        this.title = title;
        this.width = width;
        this.resource = resource;
    }

    public View initiate(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(resource, container, false);
    }

    public CharSequence getTitle() {
        return title;
    }

    public float getWidth() {
        return width;
    }
}
