/*
 * Checks each scroll change and calls the listener when the offset crosses into the top limit or
 * the bottom limit.
 */
package cn.elnedor.bottle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports reaching its top or bottom, once each time an edge is reached.
 */
public class SmartScrollView extends ScrollView {

    private ISmartScrollChangedListener mListener;

    public SmartScrollView(Context context) {
        super(context);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSmartScrollChangedListener(ISmartScrollChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener == null || getChildCount() == 0) {
            return;
        }
        // The maximum scroll offset: content height minus viewport height. It is zero or negative
        // when the content fits.
        int bottom = getChildAt(0).getHeight() - getHeight();
        // Comparing the old and new offsets fires only on the step that crosses an edge, not on
        // every change while resting there.
        if (t <= 0 && oldt > 0) {
            mListener.onScrolledToTop();
        } else if (t >= bottom && oldt < bottom) {
            mListener.onScrolledToBottom();
        }
    }

    public interface ISmartScrollChangedListener {
        void onScrolledToTop();

        void onScrolledToBottom();
    }
}
