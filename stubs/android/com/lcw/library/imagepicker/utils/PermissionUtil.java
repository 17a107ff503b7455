// Stand-in for the ImagePicker library (com.lcw.library.imagepicker): utils.PermissionUtil.
package com.lcw.library.imagepicker.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

    /**
     * True when the camera may be used and, below Android 13, external storage may be read
     * (from 13 on that permission no longer exists and is not needed for the camera's own file).
     */
    public static boolean checkPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && (Build.VERSION.SDK_INT >= 33 || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }
}
