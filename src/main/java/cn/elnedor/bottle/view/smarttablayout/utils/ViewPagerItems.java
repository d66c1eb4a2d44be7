/*
 * Ordered list of ViewPagerItem pages that carries the Context the adapter inflates with, plus a
 * fluent Creator for building it.
 */
package cn.elnedor.bottle.view.smarttablayout.utils;

import android.content.Context;

import java.util.ArrayList;

/**
 * The pages of a ViewPagerItemAdapter, in order.
 */
public class ViewPagerItems extends ArrayList<ViewPagerItem> {

    private final Context context;

    public ViewPagerItems(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static Creator with(Context context) {
        return new Creator(context);
    }

    public static class Creator {
        private final ViewPagerItems items;

        public Creator(Context context) {
            items = new ViewPagerItems(context);
        }

        public Creator add(ViewPagerItem item) {
            items.add(item);
            return this;
        }

        /**
         * Returns the creator's own list, not a copy, so later add calls on the same creator still
         * change it.
         */
        public ViewPagerItems create() {
            return items;
        }
    }
}
