package com.soldetra.jiaojiao.chat;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * A vertical LinearLayoutManager whose smoothScrollToPosition runs slower than the default one.
 * Two speeds: fast (new messages, keyboard) and free, a slower glide used while older pages load.
 */
public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    /**
     * Milliseconds to scroll one inch. RecyclerView's own default is 25.
     */
    private static final float SPEED_FAST = 50f;
    private static final float SPEED_FREE = 250f;

    private float millisecondsPerInch = SPEED_FAST;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return millisecondsPerInch / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    public void setSpeedFast() {
        millisecondsPerInch = SPEED_FAST;
    }

    public void setSpeedFree() {
        millisecondsPerInch = SPEED_FREE;
    }
}
