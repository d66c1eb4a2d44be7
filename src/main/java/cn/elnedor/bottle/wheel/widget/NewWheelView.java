/*
 * Vertical scroll picker that draws each item's String.valueOf text in rows of fixed height and
 * settles on one row. mOffset is the scroll position in pixels, and row i sits in the middle when
 * mOffset equals i * mItemHeight. Touch handling moves mOffset, clamp keeps it between the first
 * and last row, and settle animates it onto a whole row. The listener is called through select,
 * directly from setSelected, and from settle only when the animation lands on a row other than
 * mSelected.
 */
package cn.elnedor.bottle.wheel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker showing five rows, labelled with each item's toString(). Dragging or flinging
 * scrolls it; it settles on the row nearest the middle and reports that item.
 */
public class NewWheelView extends View {

    private static final int VISIBLE = 5;

    private List<?> mData = new ArrayList<>();
    private int mSelected;
    private float mOffset;
    private float mItemHeight;
    private float mLastY;
    private VelocityTracker mTracker;
    private ValueAnimator mAnimator;
    private onSelectListener mListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NewWheelView(Context context) {
        this(context, null);
    }

    public NewWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rows are 40dp; at density 2 that is 80px, so the default height from onMeasure is 5 * 80
        // = 400px.
        mItemHeight = 40 * getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mListener = listener;
    }

    public void setData(List<?> data) {
        // Cancelling first stops a running settle from later calling select with an index into the
        // new list; the reset to row 0 is not reported.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mData = data;
        mSelected = 0;
        mOffset = 0;
        invalidate();
    }

    /**
     * Selects the first item whose toString() equals name and reports it; no match changes nothing.
     */
    public void setSelected(String name) {
        for (int i = 0; i < mData.size(); i++) {
            if (name.equals(String.valueOf(mData.get(i)))) {
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                // Jumps straight to the row without animation, then reports even when i already
                // equals mSelected.
                mOffset = i * mItemHeight;
                select(i);
                return;
            }
        }
    }

    private void select(int index) {
        mSelected = index;
        invalidate();
        if (mListener != null) {
            mListener.onSelect(mData.get(index));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mItemHeight * VISIBLE), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getHeight() / 2f;
        mPaint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, center - mItemHeight / 2, getWidth(), center - mItemHeight / 2, mPaint);
        canvas.drawLine(0, center + mItemHeight / 2, getWidth(), center + mItemHeight / 2, mPaint);
        float textSize = mItemHeight * 0.4f;
        for (int i = 0; i < mData.size(); i++) {
            // With h 80, center 200 and mOffset 160, row 2 lands exactly on the centre; rows
            // farther than center + h (280px) from the middle are skipped.
            float y = center + i * mItemHeight - mOffset;
            float distance = Math.abs(y - center);
            if (distance > center + mItemHeight) continue;
            boolean current = distance < mItemHeight / 2;
            mPaint.setColor(current ? 0xFF333333 : 0xFF999999);
            mPaint.setTextSize(current ? textSize * 1.15f : textSize);
            // Subtracting half of ascent plus descent puts the text's vertical middle on y.
            canvas.drawText(String.valueOf(mData.get(i)), getWidth() / 2f, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty()) {
            return false;
        }
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises mOffset, bringing later rows into the middle.
                mOffset = clamp(mOffset + mLastY - event.getY());
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracker.computeCurrentVelocity(1000);
                // Velocity is in pixels per second, and 0.3 of it is added as fling distance: from
                // mOffset 160, an upward fling of -1000 gives target 460, and with ten rows
                // round(460 / 80) settles on row 6.
                float target = clamp(mOffset - mTracker.getYVelocity() * 0.3f);
                // The tracker is recycled on every up or cancel and obtained again on the next
                // event.
                mTracker.recycle();
                mTracker = null;
                settle(Math.round(target / mItemHeight));
                break;
        }
        return true;
    }

    private float clamp(float offset) {
        return Math.max(0, Math.min(offset, (mData.size() - 1) * mItemHeight));
    }

    private void settle(final int index) {
        mAnimator = ValueAnimator.ofFloat(mOffset, index * mItemHeight);
        mAnimator.setDuration(300);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (float) animation.getAnimatedValue();
                invalidate();
                // Only the final frame can select, so a fling that crosses many rows reports once.
                if (animation.getAnimatedFraction() == 1f && index != mSelected) {
                    select(index);
                }
            }
        });
        mAnimator.start();
    }

    public interface onSelectListener {
        <T> void onSelect(T item);
    }
}
