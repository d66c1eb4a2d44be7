/*
 * Ordered list of pages for FragmentPagerItemAdapter, each a title and a fragment class, holding
 * the Context that resolves string-resource titles; Creator builds it fluently.
 */
package cn.elnedor.bottle.view.smarttablayout.utils.v4;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The pages of a FragmentPagerItemAdapter: each a title and the fragment class to create.
 */
public class FragmentPagerItems extends ArrayList<FragmentPagerItems.Item> {

    private final Context context;

    public FragmentPagerItems(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static Creator of(Context context) {
        return new Creator(context);
    }

    public static class Item {
        /**
         * Package-private so the adapter in this package reads the fields directly.
         */
        final CharSequence title;
        final Class<? extends Fragment> clazz;

        Item(CharSequence title, Class<? extends Fragment> clazz) {
            this.title = title;
            this.clazz = clazz;
        }
    }

    public static class Creator {
        private final FragmentPagerItems items;

        public Creator(Context context) {
            items = new FragmentPagerItems(context);
        }

        public Creator add(CharSequence title, Class<? extends Fragment> clazz) {
            items.add(new Item(title, clazz));
            return this;
        }

        public Creator add(@StringRes int title, Class<? extends Fragment> clazz) {
            // The string is looked up once, at add time, through the list's Context, so the stored
            // title does not follow a later configuration change.
            return add(items.context.getString(title), clazz);
        }

        public FragmentPagerItems create() {
            // Returns the list being built itself, not a copy.
            return items;
        }
    }
}
