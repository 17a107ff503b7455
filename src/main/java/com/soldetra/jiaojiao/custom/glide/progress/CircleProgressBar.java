/*
 * Every setter stores a value and calls postInvalidate, which schedules a redraw from any thread.
 * onDraw reads the fields fresh on each frame and copies them into three reused paints. It then
 * draws the background circle, the arc and the text, centred in the area left inside the padding.
 * Only the percent is volatile, and onDraw reads it once so that a whole frame uses a single
 * value.
 */
package com.soldetra.jiaojiao.custom.glide.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress ring: a full circle in the circle colour, an arc in the angle colour covering
 * the percent done (clockwise from the top), and the percent as text in the middle. Once the
 * percent reaches 100 the ring draws nothing. setPercent may be called from any thread.
 */
public class CircleProgressBar extends View {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAnglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    private int mCircleColor = Color.GRAY;
    private int mAngleColor = Color.WHITE;
    private int mStripeWidth;
    private int mCenterTextColor = Color.WHITE;
    private int mCenterTextSize;
    /**
     * This is volatile because setPercent may write it off the UI thread while onDraw reads it.
     * setPercent keeps it within 0..100.
     */
    private volatile int mPercent = 0;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The defaults are a 2dp ring and 10sp text, converted to pixels for this context's
        // display.
        mStripeWidth = PxUtils.dpToPx(2, context);
        mCenterTextSize = PxUtils.spToPx(10, context);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mAnglePaint.setStyle(Paint.Style.STROKE);
        // The round cap rounds both ends of the progress arc.
        mAnglePaint.setStrokeCap(Paint.Cap.ROUND);
        // With CENTER alignment, drawText's x is the middle of the text, so passing cx centres it
        // horizontally.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCircleColor(int circleColor) {
        mCircleColor = circleColor;
        postInvalidate();
    }

    public void setAngleColor(int angleColor) {
        mAngleColor = angleColor;
        postInvalidate();
    }

    /** Width of the ring, in px. */
    public void setStripeWidth(int stripeWidth) {
        mStripeWidth = stripeWidth;
        postInvalidate();
    }

    public void setCenterTextColor(int centerTextColor) {
        mCenterTextColor = centerTextColor;
        postInvalidate();
    }

    /** Size of the percent text, in px. */
    public void setmCenterTextSize(int centerTextSize) {
        mCenterTextSize = centerTextSize;
        postInvalidate();
    }

    /** percent: 0..100; values outside are clamped. */
    public void setPercent(int percent) {
        // For example, 150 becomes 100, which hides the ring, and -5 becomes 0.
        mPercent = Math.max(0, Math.min(100, percent));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reading the field once keeps the arc and the text in agreement even if setPercent runs
        // mid-frame.
        int percent = mPercent;
        if (percent >= 100) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A stroke is centred on its path, so half the stripe width comes off the radius. In a
        // 40px box with a 2px stripe, the radius is 19 and the outer edge of the stroke sits
        // exactly at 20.
        float radius = Math.min(width, height) / 2f - mStripeWidth / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStrokeWidth(mStripeWidth);
        canvas.drawCircle(cx, cy, radius, mCirclePaint);

        mAnglePaint.setColor(mAngleColor);
        mAnglePaint.setStrokeWidth(mStripeWidth);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees starts the arc at 12 o'clock, and a positive sweep runs clockwise. For
        // example, 25% gives a 90 degree sweep.
        canvas.drawArc(mOval, -90, 360f * percent / 100f, false, mAnglePaint);

        mTextPaint.setColor(mCenterTextColor);
        mTextPaint.setTextSize(mCenterTextSize);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean centres the glyph box
        // on cy. For example, ascent -10 and descent 3 put the baseline at cy + 3.5.
        float baseline = cy - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(percent + "%", cx, baseline, mTextPaint);
    }
}
