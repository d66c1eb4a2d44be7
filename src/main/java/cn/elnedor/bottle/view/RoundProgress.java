/*
 * Draws a grey full circle as the track and a coloured arc over it whose sweep is progress divided
 * by max. Both setters trigger a redraw. When unconstrained it measures as an 80dp square.
 */
package cn.elnedor.bottle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top as progress goes from 0 to the maximum.
 */
public class RoundProgress extends View {

    private int mMaxProgress = 100;
    private int mProgress;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();

    public RoundProgress(Context context) {
        this(context, null);
    }

    public RoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is pulled in by half the stroke width so the stroke, centred on the path,
        // stays inside the view. For example, an 80dp view at density 2 is 160px with an 8px
        // stroke, so r = 80 - 4 = 76.
        float r = Math.min(getWidth(), getHeight()) / 2f - mPaint.getStrokeWidth() / 2;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mRect.set(cx - r, cy - r, cx + r, cy + r);
        mPaint.setColor(0xFFE5E5E5);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        // A max of zero or less skips the arc, which avoids dividing by zero. -90 degrees is
        // twelve o'clock, and progress 25 of 100 sweeps 90 degrees clockwise.
        if (mMaxProgress > 0) {
            mPaint.setColor(0xFF2DD5F6);
            canvas.drawArc(mRect, -90, 360f * mProgress / mMaxProgress, false, mPaint);
        }
    }
}
