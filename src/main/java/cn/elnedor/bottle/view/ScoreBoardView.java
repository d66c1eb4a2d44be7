/*
 * Paints a score gauge in one onDraw pass with a single Paint, resetting its style, width, colour
 * and text size before each draw. The gauge is a grey 270-degree track, a pink arc proportional to
 * the score, then the number with a caption beneath. When unconstrained it measures as a 150dp
 * square.
 */
package cn.elnedor.bottle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dial showing the intimacy value: a 270-degree arc filled by the value (full at 100) with the
 * number in the middle.
 */
public class ScoreBoardView extends View {

    private int mPrecent;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();

    public ScoreBoardView(Context context) {
        this(context, null);
    }

    public ScoreBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPrecent(int precent) {
        mPrecent = precent;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (150 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 15, cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The oval is inset by one full stroke width on each side; the stroke is size/15, e.g.
        // 30px for a 450px view.
        mRect.set(cx - size / 2 + stroke, cy - size / 2 + stroke, cx + size / 2 - stroke, cy + size / 2 - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0xFFEEEEEE);
        // Starting at 135 degrees (lower left) and sweeping 270 leaves a 90-degree gap at the
        // bottom.
        canvas.drawArc(mRect, 135, 270, false, mPaint);
        mPaint.setColor(0xFFFF6B8B);
        // The score is clamped to 0..100 only for the sweep. So 50 sweeps 135 degrees and 120
        // fills the arc, while the text below shows the raw value.
        canvas.drawArc(mRect, 135, 270f * Math.max(0, Math.min(mPrecent, 100)) / 100, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(size / 4);
        canvas.drawText(String.valueOf(mPrecent), cx, cy + size / 12, mPaint);
        mPaint.setColor(0xFF999999);
        mPaint.setTextSize(size / 10);
        canvas.drawText("亲密度", cx, cy + size / 4, mPaint);
    }
}
