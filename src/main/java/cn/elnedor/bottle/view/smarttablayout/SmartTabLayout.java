/*
 * Builds a scrollable row of equal-weight tabs from a ViewPager's adapter and keeps it in step
 * with the pager both ways. Tab clicks call setCurrentItem. A page-change listener passes swipe
 * position and offset to the inner TabStrip for the underline, and updates selection once a page
 * is selected. Selection state lives on the tab views, while the underline's page and offset live
 * in TabStrip.
 */
package cn.elnedor.bottle.view.smarttablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip over a ViewPager. Tabs share the width evenly; one tab is made per page, by the
 * TabProvider when one is set, else as a TextView with the page title. The selected tab is
 * setSelected(true); default tabs also change colour and get an underline. Tapping a tab shows its
 * page.
 */
public class SmartTabLayout extends HorizontalScrollView {

    private static final int SELECTED_COLOR = 0xFF2DD5F6;
    private static final int NORMAL_COLOR = 0xFF999999;

    private TabStrip mStrip;
    private ViewPager mViewPager;
    private TabProvider mTabProvider;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to the scroll view's width, so the weight-1 tabs split
        // the full width when they fit.
        setFillViewport(true);
        mStrip = new TabStrip(context);
        addView(mStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Must be called before setViewPager, which builds the tabs.
     */
    public void setCustomTabView(TabProvider provider) {
        mTabProvider = provider;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mStrip.removeAllViews();
        // The pager must already have its adapter. The tab count is taken here and is not updated
        // when the adapter changes.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = mTabProvider != null ? mTabProvider.createTabView(mStrip, i, adapter) : createDefaultTab(adapter.getPageTitle(i));
            // Zero width with weight 1 gives every tab an equal share of the strip.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Default tabs always scroll smoothly; provider tabs ask the provider.
                    mViewPager.setCurrentItem(position, mTabProvider == null || mTabProvider.isSmoothScroll());
                }
            });
            mStrip.addView(tab, lp);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left of the swipe and positionOffset is its fraction
                // toward the next page; TabStrip turns these into the underline's x.
                mStrip.mPosition = position;
                mStrip.mOffset = positionOffset;
                mStrip.invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Seeds the underline and selection for the current page, because the listener only
        // reports later changes.
        mStrip.mPosition = viewPager.getCurrentItem();
        select(viewPager.getCurrentItem());
    }

    public View getTabAt(int position) {
        return mStrip.getChildAt(position);
    }

    private void select(int position) {
        for (int i = 0; i < mStrip.getChildCount(); i++) {
            View tab = mStrip.getChildAt(i);
            // With a provider only the selected flag changes, so custom tabs must style themselves
            // through selector states.
            tab.setSelected(i == position);
            if (mTabProvider == null) {
                ((TextView) tab).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
            }
        }
    }

    private TextView createDefaultTab(CharSequence title) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setText(title);
        textView.setTextColor(NORMAL_COLOR);
        return textView;
    }

    /**
     * Holds the tabs and, for default tabs, draws the underline under the current page, following
     * the swipe.
     */
    private class TabStrip extends LinearLayout {
        private int mPosition;
        private float mOffset;
        private Paint mPaint = new Paint();

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            mPaint.setColor(SELECTED_COLOR);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Provider tabs get no underline. The bounds check covers a position left over from
            // before the tabs were rebuilt.
            if (mTabProvider != null || getChildCount() == 0 || mPosition >= getChildCount()) {
                return;
            }
            View tab = getChildAt(mPosition);
            // Tabs have equal widths, so shifting by width times offset lands on the next tab. For
            // example, tab 1 at 200px wide with offset 0.5 gives left = 200 + 100 = 300.
            float left = tab.getLeft() + tab.getWidth() * mOffset;
            float thickness = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(left, getHeight() - thickness, left + tab.getWidth(), getHeight(), mPaint);
        }
    }

    public interface TabProvider {
        View createTabView(ViewGroup container, int position, PagerAdapter adapter);

        boolean isSmoothScroll();
    }
}
