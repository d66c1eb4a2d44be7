/*
 * The wheel angle lives in mRotation. startAnim animates that angle, and onDraw rotates the canvas
 * by it before painting sectors and labels. The end listener reports the winner unless the spin
 * was cancelled by a restart or by detachment.
 */
package cn.elnedor.bottle.luckpan.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Wheel of fortune: one sector per item, item 0 centred at the top. startAnim spins it several
 * turns clockwise and stops with item luckNumber (modulo the item count) at the top, then reports
 * that item's text.
 */
public class LuckPan extends View {

    /**
     * Sectors alternate the first two colours; the third is used only for the last sector when the
     * count is odd.
     */
    private static final int[] COLORS = {0xFFFFD54F, 0xFFFF8A65, 0xFFF48FB1};

    private String[] mItems = new String[0];
    private int mLuckNumber;
    /**
     * Degrees of clockwise rotation. After a spin it can exceed 360, so startAnim reduces it
     * first.
     */
    private float mRotation;
    private LuckPanAnimEndCallBack mCallBack;
    private ValueAnimator mAnimator;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();

    public LuckPan(Context context) {
        this(context, null);
    }

    public LuckPan(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItems(String[] items) {
        mItems = items;
        invalidate();
    }

    public void setLuckNumber(int luckNumber) {
        mLuckNumber = luckNumber;
    }

    public void setLuckPanAnimEndCallBack(LuckPanAnimEndCallBack callBack) {
        mCallBack = callBack;
    }

    public void startAnim() {
        if (mItems.length == 0) {
            return;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Fixed once per spin; for example, luckNumber 7 with 5 items gives index 2.
        final int index = mLuckNumber % mItems.length;
        float sweep = 360f / mItems.length;
        float start = mRotation % 360;
        // The spin ends after five extra turns with the chosen sector at the top. With 5 items
        // sweep is 72, so index 2 ends at 1800 + 216 = 2016, and 144 + 216 = 360 brings that
        // sector's centre to the top. Index 0 ends at exactly 1800.
        mAnimator = ValueAnimator.ofFloat(start, 360 * 5 + (360 - index * sweep) % 360);
        mAnimator.setDuration(4000);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRotation = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // cancel() also fires onAnimationEnd, so this flag stops cancelled spins from
            // reporting a result.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && mCallBack != null) {
                    mCallBack.onAnimEnd(mItems[index]);
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers 260 dp and keeps the smaller resolved side so the view is square. At density 2
        // with an exact 400 px width, the view measures 400 by 400.
        int preferred = (int) (260 * getResources().getDisplayMetrics().density);
        int size = Math.min(resolveSize(preferred, widthMeasureSpec), resolveSize(preferred, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = mItems.length;
        if (n == 0) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        float sweep = 360f / n;
        mRect.set(cx - r, cy - r, cx + r, cy + r);
        canvas.save();
        canvas.rotate(mRotation, cx, cy);
        for (int i = 0; i < n; i++) {
            // With an odd count the last sector gets a third colour, so no two neighbours match.
            mPaint.setColor(COLORS[n % 2 == 1 && i == n - 1 && n > 1 ? 2 : i % 2]);
            // Canvas angles start at the right and grow clockwise, so -90 is the top; subtracting
            // half a sweep centres sector i at i * sweep.
            canvas.drawArc(mRect, -90 - sweep / 2 + i * sweep, sweep, true, mPaint);
        }
        mPaint.setColor(0xFF5D4037);
        // The limit is the chord across the sector at 0.65 r, scaled by 0.9. For example, 6 items
        // give 0.585 r. Capping the half-angle at 90 keeps a single item at 1.17 r.
        float maxWidth = (float) (2 * r * 0.65 * Math.sin(Math.toRadians(Math.min(sweep / 2, 90)))) * 0.9f;
        for (int i = 0; i < n; i++) {
            canvas.save();
            canvas.rotate(i * sweep, cx, cy);
            // Reset on each pass so a shrink for one label does not carry over to the next.
            mPaint.setTextSize(r / 9);
            float width = mPaint.measureText(mItems[i]);
            if (width > maxWidth) {
                // Text width scales linearly with size, so this shrinks the label to about
                // maxWidth.
                mPaint.setTextSize(r / 9 * maxWidth / width);
            }
            canvas.drawText(mItems[i], cx, cy - r * 0.65f, mPaint);
            canvas.restore();
        }
        canvas.restore();
    }
}
