package com.soldetra.jiaojiao.custom.anim_textview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

/**
 * A TextView that shows a number by counting up to it from 0 (the credit score).
 */
public class RunningTextView extends TextView {

    /** Length of one count-up in milliseconds. */
    private static final long DURATION = 1500;

    private ValueAnimator animator;

    public RunningTextView(Context context) {
        super(context);
    }

    public RunningTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RunningTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Counts from 0 up to number (or down to it when negative) and ends showing exactly number.
     * A count still running is replaced.
     */
    public void playNumber(int number) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(0, number);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        setText("0");
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
