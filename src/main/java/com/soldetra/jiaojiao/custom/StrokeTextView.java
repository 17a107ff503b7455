package com.soldetra.jiaojiao.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text has an outline: a second, unattached TextView built from the same
 * attributes draws the same text with a stroked paint underneath the normal fill.
 */
public class StrokeTextView extends TextView {

    private static final int STROKE_COLOR = Color.WHITE;
    private static final float STROKE_WIDTH_DP = 2f;

    private TextView outlineTextView;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlineTextView = new TextView(context, attrs);
        initOutline();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        outlineTextView = new TextView(context, attrs, defStyleAttr);
        initOutline();
    }

    private void initOutline() {
        TextPaint outlinePaint = outlineTextView.getPaint();
        outlinePaint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlineTextView.setTextColor(STROKE_COLOR);
        outlineTextView.setGravity(getGravity());
        // The background is already drawn by this view.
        outlineTextView.setBackground(null);
        outlineTextView.setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Called by the TextView constructor before the outline exists.
        if (outlineTextView != null) {
            outlineTextView.setText(text, type);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is sized to this view each time, so it always matches the current text and
        // bounds.
        outlineTextView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        outlineTextView.layout(0, 0, getWidth(), getHeight());
        outlineTextView.draw(canvas);
        super.onDraw(canvas);
    }
}
