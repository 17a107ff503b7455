/*
 * Implements the image picker library's ImageLoader by logging each call and then handing the path
 * to Glide with a cross-fade.
 */
package com.soldetra.jiaojiao.chat;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.util.LogJJ;
import com.lcw.library.imagepicker.utils.ImageLoader;

public class GlideLoader implements ImageLoader {

    private final String TAG = getClass().getName();

    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        LogJJ.d(TAG, "loadImage imagePath:" + imagePath);
        // Uses the application context, so the request follows the application's lifecycle rather
        // than the hosting screen's.
        Glide.with(BaseApplication.mContext).load(imagePath).crossFade().into(imageView);
    }

    @Override
    public void loadPreImage(ImageView imageView, String imagePath) {
        LogJJ.d(TAG, "loadPreImage imagePath:" + imagePath);
        // Issues the same request as loadImage, with no separate sizing for previews.
        Glide.with(BaseApplication.mContext).load(imagePath).crossFade().into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        // Only logs; no cache is cleared here.
        LogJJ.d(TAG, "clearMemoryCache");
    }

}
