package com.soldetra.jiaojiao.custom;

import android.view.animation.Interpolator;

/**
 * Spring-like interpolator: overshoots the end value and settles on it with a damped oscillation.
 * The factor sets the oscillation period (smaller means more bounces); 0.3f is what callers use.
 */
public class SpringInterpolator implements Interpolator {

    private final float factor;

    public SpringInterpolator(float factor) {
        this.factor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        // Exponentially damped sine that starts at 0 and ends at 1.
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
    }
}
