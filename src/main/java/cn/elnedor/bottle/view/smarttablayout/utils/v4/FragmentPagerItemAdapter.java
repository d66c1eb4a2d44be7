/*
 * FragmentPagerAdapter over a FragmentPagerItems list: page count and titles come from the list,
 * and each page's fragment is created from its class name.
 */
package cn.elnedor.bottle.view.smarttablayout.utils.v4;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Creates each page's fragment from its class; fragments get setUserVisibleHint as pages change.
 */
public class FragmentPagerItemAdapter extends FragmentPagerAdapter {

    private final FragmentPagerItems pages;

    @SuppressWarnings("deprecation")
    public FragmentPagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
        // The single-argument constructor selects the behaviour in which the adapter calls
        // setUserVisibleHint on its fragments.
        super(fm);
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The class needs a public no-argument constructor, and no arguments bundle is set.
        return Fragment.instantiate(pages.getContext(), pages.get(position).clazz.getName());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }
}
