/*
 * Provides a ViewPager that ignores user swipes while letting its child pages receive touches.
 * Programmatic scrolling can be switched off with setScanScroll.
 */
package cn.elnedor.bottle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {

	private boolean isCanScroll = true;

	public NoScrollViewPager(Context context) {
		this(context, null);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so ViewPager's own touch handling never
				// sees a swipe.
				return true;
			}
		});
	}

	public void setScanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public void scrollTo(int x, int y) {
		// Only scrollTo checks this flag; the touch blocking above applies whatever its value.
		if (isCanScroll) {
			super.scrollTo(x, y);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The pager never intercepts, so touch events go through to the child views.
		return false;
	}
}
