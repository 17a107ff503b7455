// Stand-in for the ImagePicker library (com.lcw.library.imagepicker): provider.ImagePickerProvider.
package com.lcw.library.imagepicker.provider;

import android.content.Context;
import android.support.v4.content.FileProvider;

/** FileProvider for camera output files; declared in the manifest with authority "<package>.provider". */
public class ImagePickerProvider extends FileProvider {

    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".provider";
    }
}
