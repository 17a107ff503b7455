package com.soldetra.jiaojiao.custom.glide.progress;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp / sp to pixel conversion with the display metrics of a context.
 */
public class PxUtils {

    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int spToPx(int sp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }
}
