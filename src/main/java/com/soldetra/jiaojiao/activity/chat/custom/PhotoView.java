package com.soldetra.jiaojiao.activity.chat.custom;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

/**
 * Zoomable picture for the full-screen picture viewers: the PhotoView library's view (pinch,
 * double tap and drag to zoom) with a settable largest zoom. A single tap on the picture sends the
 * "dismiss_image" broadcast, on which the open viewer closes.
 */
public class PhotoView extends com.github.chrisbanes.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Largest zoom a pinch may reach, e.g. 25 for 25x. */
    public void setMaxScale(int maxScale) {
        getAttacher().setMaximumScale(maxScale);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        getContext().sendBroadcast(new Intent("dismiss_image"));
        return true;
    }
}
