/*
 * Keeps a single boolean and draws it as a track coloured by state, with a white circle at the
 * matching end. A click flips the value and then notifies the listener. setCheck never calls the
 * listener, so code can set the state without triggering change handling.
 */
package cn.elnedor.bottle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a rounded track with a round thumb. A tap toggles it and reports the new state;
 * setCheck changes it quietly.
 */
public class SwitchButton extends View implements View.OnClickListener {

    private boolean mChecked;
    private OnChangedListener mListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setCheck(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The state changes before the callback, so the listener sees the new value both in its
        // argument and from isChecked().
        setCheck(!mChecked);
        if (mListener != null) {
            mListener.OnChanged(this, mChecked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        mRect.set(0, 0, w, h);
        mPaint.setColor(mChecked ? 0xFF2DD5F6 : 0xFFDDDDDD);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        // The circle's centre sits r from the right or left edge, and its radius is h/15 less than
        // half the height. For example, a 90px height gives radius 45 - 6 = 39, leaving a margin
        // of track around the circle.
        canvas.drawCircle(mChecked ? w - r : r, r, r - h / 15, mPaint);
    }

    public interface OnChangedListener {
        void OnChanged(View v, boolean checkState);
    }
}
