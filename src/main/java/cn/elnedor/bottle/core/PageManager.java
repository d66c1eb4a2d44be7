/*
 * Process-wide singleton, created lazily with double-checked locking, that implements the
 * PageSwitcher navigation contract. It keeps the application context that init supplies, plus a
 * static list of weakly referenced BaseActivity instances that destroy clears. Call init once
 * before any code that relies on the stored context.
 */
package cn.elnedor.bottle.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.elnedor.bottle.core.bean.PageSwitchBean;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.view.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * PageManager 为视图交换提供了有效的接口。
 */
public class PageManager implements PageSwitcher {

    /**
     * volatile is what makes the double-checked locking in getInstance correct: other threads
     * never see a reference to a PageManager that is only partly constructed.
     */
    private static volatile PageManager mInstance;
    private WeakReference<BaseActivity> mCurrentActivity = null;

    /**
     * Static, so the list is shared by the whole class and not tied to the instance. The weak
     * references let activities be garbage-collected, and get() may return null for entries that
     * are still in the list.
     */
    private static List<WeakReference<BaseActivity>> mActivities = new ArrayList<>();

    private Context mContext;

    private PageManager() {
    }

    public static PageManager getInstance() {
        if (null == mInstance) {
            synchronized (PageManager.class) {
                if (null == mInstance) {
                    mInstance = new PageManager();
                }
            }
        }
        return mInstance;
    }

    public void init(@NonNull Context context) {
        // Only the application context is kept, so this long-lived singleton never holds on to an
        // activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Empties the shared activity list only; the singleton instance and its context stay as they
     * are.
     */
    public static void destroy() {
        if(null !=mActivities){
            mActivities.clear();
        }
    }

    private void printAllActivities() {
        L.d("------------printAllActivities ----------size:" + mActivities.size());
        for (WeakReference<BaseActivity> activity : mActivities) {
            if (null != activity) {
                BaseActivity ac = activity.get();
                if (null != ac) {
                    L.d(ac.getClass().getName());
                }
            }
        }
    }


    @Override
    public void popPage() {

    }

    @Override
    public Fragment go2Page(PageSwitchBean pageSwitchBean) {


        return null;
    }

    @Override
    public Fragment openNewPage(PageSwitchBean pageSwitchBean) {


        return null;
    }

    @Override
    public Fragment openPageForResult(@NonNull PageSwitchBean pageSwitchBeanRef, Fragment onOpenNewPageCallBack) {

        return null;

    }

    @Override
    public boolean findPage(String tag) {

        return false;
    }

    @Override
    public void removeUnlessFragment(List<String> excludedPages) {

    }

    @Override
    public boolean isFragmentTop(final String clazz) {

        return false;
    }
}
