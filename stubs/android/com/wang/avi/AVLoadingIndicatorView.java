// Stand-in for the AVLoadingIndicatorView library (com.wang.avi): AVLoadingIndicatorView.
package com.wang.avi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * An animated loading indicator. "LineScalePulseOutIndicator" draws five pulsing bars, any other
 * name a ring of eight fading lines (LineSpinFadeLoaderIndicator). XML attributes:
 * app:indicatorName, app:indicatorColor. It animates while it is visible.
 */
public class AVLoadingIndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mBars;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        TypedArray ta = context.obtainStyledAttributes(attrs, com.soldetra.jiaojiao.R.styleable.AVLoadingIndicatorView);
        // Without app:indicatorColor this stub paints gray, where the library's default colour is
        // white.
        mPaint.setColor(ta.getColor(com.soldetra.jiaojiao.R.styleable.AVLoadingIndicatorView_indicatorColor, 0xFF888888));
        String name = ta.getString(com.soldetra.jiaojiao.R.styleable.AVLoadingIndicatorView_indicatorName);
        ta.recycle();
        setIndicator(name);
    }

    /** Picks the animation by indicator class name (simple or full). */
    public void setIndicator(String indicatorName) {
        // Every name except the line-scale-pulse-out one gives the spinning ring here, while the
        // library loads the named indicator class and ignores a null or empty name, keeping its
        // ball-pulse default.
        mBars = indicatorName != null && indicatorName.contains("LineScalePulseOut");
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void smoothToShow() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        setVisibility(VISIBLE);
    }

    public void smoothToHide() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This stub always asks for 40 dp plus padding, while the library sizes itself from its
        // minWidth, maxWidth, minHeight and maxHeight attributes.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2, cy = getPaddingTop() + h / 2;
        long now = SystemClock.uptimeMillis();
        int baseAlpha = mPaint.getAlpha();
        if (mBars) {
            // Bars pulse outwards from the middle one: delays 0.4, 0.2, 0, 0.2, 0.4 of a 1 s cycle.
            float gap = w / 9f, barW = gap * 0.8f;
            float[] delay = {0.4f, 0.2f, 0f, 0.2f, 0.4f};
            for (int i = 0; i < 5; i++) {
                float phase = ((now % 1000) / 1000f - delay[i] + 1f) % 1f;
                float scale = 0.3f + 0.7f * (float) Math.abs(Math.cos(Math.PI * phase));
                float x = cx + (i - 2) * gap * 2;
                float half = h / 2 * scale;
                canvas.drawRoundRect(x - barW / 2, cy - half, x + barW / 2, cy + half, barW / 2, barW / 2, mPaint);
            }
        } else {
            // Eight lines in a ring; the brightest moves one step every 100 ms.
            float r = Math.min(w, h) / 2;
            mPaint.setStrokeWidth(r / 5);
            int head = (int) ((now / 100) % 8);
            for (int i = 0; i < 8; i++) {
                mPaint.setAlpha(baseAlpha * (8 - ((head - i + 8) % 8)) / 8);
                double a = Math.PI * 2 * i / 8;
                float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
                canvas.drawLine(cx + cos * r * 0.45f, cy + sin * r * 0.45f, cx + cos * r * 0.9f, cy + sin * r * 0.9f, mPaint);
            }
            mPaint.setAlpha(baseAlpha);
        }
        if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }
}
