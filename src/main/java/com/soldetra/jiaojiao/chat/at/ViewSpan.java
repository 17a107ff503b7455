/*
 * Lets an Android View stand in for a run of text. The span measures the view at most maxWidth
 * wide, reports that width as its size, grows the line's font metrics to fit the view's height,
 * and draws the view centred vertically in the line.
 */
package com.soldetra.jiaojiao.chat.at;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;

public class ViewSpan extends ReplacementSpan {
    protected View view;
    private int maxWidth;

    public ViewSpan(View pView, int maxWidth) {
        this.maxWidth = maxWidth;
        view = pView;
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Runs before both getSize and draw, so each pass measures and lays out the view afresh.
     */
    private void prepView() {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        prepView();
        canvas.save();
        // Example: line top 0, bottom 40, view 30 tall gives offset 5, so the view is drawn from
        // 40-30-5=5, centred.
        int offset = (bottom - top - view.getBottom()) / 2;
        canvas.translate(x, bottom - view.getBottom() - offset);
        view.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        prepView();
        if (fm != null) {
            int originSpan = fm.descent - fm.ascent;
            // Example: view 50 tall, metrics 40 gives newSpan 10 and half 5, so descent and bottom
            // grow by 5 and ascent and top rise by 5; an odd excess puts the extra pixel below.
            int newSpan = view.getMeasuredHeight() - originSpan;
            if (newSpan > 0) {
                int half = newSpan / 2;

                fm.descent += newSpan - half;
                fm.ascent -= half;

                fm.bottom += newSpan - half;
                fm.top -= half;
            }
        }
        // Because prepView lays the view out from 0, getRight equals its measured width.
        return view.getRight();
    }
}
