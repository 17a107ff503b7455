// Stand-in for the ImagePicker library (com.lcw.library.imagepicker): utils.ImageLoader.
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

/** Loads pictures for the picking screen; the app supplies one through ImagePicker.setImageLoader. */
public interface ImageLoader {

    /** Loads a grid thumbnail. */
    void loadImage(ImageView imageView, String imagePath);

    /** Loads a large preview. */
    void loadPreImage(ImageView imageView, String imagePath);

    /** Called when the picking screen closes. */
    void clearMemoryCache();
}
