package com.soldetra.jiaojiao.activity.chat.custom;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtil {

    /** For callers that hold an instance; dp2px reads the system's display metrics itself. */
    public DensityUtil(Context context) {
    }

    /**
     * dp 转 pix
     */
    public static int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5, which
        // becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

}
