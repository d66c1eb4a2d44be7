// Stand-in for recyclerview-swipe's SwipeMenuRecyclerView: dragging a row left reveals its right menu; tapping it calls the listener.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The row's item view slides left (translationX) and the menu the creator builds is drawn in the space it
 * leaves. A tap on the open menu calls the listener; a tap elsewhere closes it. The left menu is not shown.
 */
public class SwipeMenuRecyclerView extends RecyclerView {
    private static final int NONE = 0, DRAG = 1, OPEN_TAP = 2;
    private final int mSlop;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SwipeMenuCreator mCreator;
    private SwipeMenuItemClickListener mListener;
    private View mRow;
    private SwipeMenu mMenu;
    private float mDownX, mDownY, mStartX;
    private int mMode;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setTextAlign(Paint.Align.CENTER);
        setWillNotDraw(false);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setTranslationX(0);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if (view == mRow) mRow = null;
            }
        });
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        mCreator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        mListener = listener;
    }

    void closeMenu() {
        if (mRow != null) settle(0);
    }

    private void settle(float x) {
        mRow.animate().translationX(x).setDuration(150).setUpdateListener(a -> invalidate()).start();
    }

    /** Starts dragging mRow when the finger has moved sideways past the slop and the row has a right menu. */
    private boolean tryDrag(MotionEvent e) {
        float x = e.getX(), dx = Math.abs(x - mDownX);
        if (e.getActionMasked() != MotionEvent.ACTION_MOVE || mMode != NONE || mRow == null || mCreator == null
                || dx <= mSlop || dx <= Math.abs(e.getY() - mDownY)) return false;
        int position = getChildAdapterPosition(mRow);
        mMenu = new SwipeMenu();
        if (position != NO_POSITION) mCreator.onCreateMenu(new SwipeMenu(), mMenu, getAdapter().getItemViewType(position));
        if (mMenu.width() <= 0) return false;
        mMode = DRAG;
        mDownX = x;
        mStartX = mRow.getTranslationX();
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mDownY = e.getY();
            mMode = NONE;
            if (mRow != null && mRow.getTranslationX() != 0) {
                mMode = OPEN_TAP;
                return true;
            }
            mRow = findChildViewUnder(mDownX, mDownY);
        } else if (tryDrag(e)) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mMode == NONE && !tryDrag(e)) return super.onTouchEvent(e);
        if (mRow == null) {
            mMode = NONE;
            return true;
        }
        float x = e.getX(), y = e.getY();
        int action = e.getActionMasked();
        if (mMode == OPEN_TAP && action == MotionEvent.ACTION_MOVE && Math.abs(x - mDownX) > mSlop) {
            mMode = DRAG;
            mDownX = x;
            mStartX = mRow.getTranslationX();
        }
        if (mMode == DRAG && action == MotionEvent.ACTION_MOVE) {
            mRow.setTranslationX(Math.max(-mMenu.width(), Math.min(0, mStartX + x - mDownX)));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mMode == DRAG) {
                settle(mRow.getTranslationX() < -mMenu.width() / 2f ? -mMenu.width() : 0);
            } else if (action == MotionEvent.ACTION_UP && x >= mRow.getRight() + mRow.getTranslationX() && x < mRow.getRight()
                    && y >= mRow.getTop() && y < mRow.getBottom()) {
                // A tap anywhere in the open menu reports only the row's adapter position. The
                // library's bridge also says which menu item and which side were tapped, which
                // this stub cannot.
                if (mListener != null) mListener.onItemClick(new SwipeMenuBridge(this, getChildAdapterPosition(mRow)));
            } else {
                closeMenu();
            }
            mMode = NONE;
        }
        invalidate();
        return true;
    }

    /**
     * Unlike recyclerview-swipe, which wraps each row in a layout holding real menu item views,
     * this stub paints the menu items straight onto the list's canvas in the space the slid row
     * leaves.
     */
    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        if (mRow == null || mMenu == null || mRow.getTranslationX() >= 0) return;
        float right = mRow.getRight(), top = mRow.getTop(), bottom = mRow.getBottom(), x = right - mMenu.width();
        c.save();
        c.clipRect(right + mRow.getTranslationX(), top, right, bottom);
        for (SwipeMenuItem item : mMenu.mItems) {
            float t = item.mHeight > 0 ? (top + bottom - item.mHeight) / 2 : top, b = item.mHeight > 0 ? t + item.mHeight : bottom;
            if (item.mBackground != 0) {
                Drawable d = ContextCompat.getDrawable(getContext(), item.mBackground);
                d.setBounds((int) x, (int) t, (int) x + item.mWidth, (int) b);
                d.draw(c);
            }
            if (item.mText != null) {
                mPaint.setColor(item.mTextColor);
                mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, item.mTextSize, getResources().getDisplayMetrics()));
                c.drawText(item.mText, x + item.mWidth / 2f, (t + b - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
            }
            x += item.mWidth;
        }
        c.restore();
    }
}
