package com.soldetra.jiaojiao.custom.camera;

import android.net.Uri;

/**
 * Settings of one crop request handed to CameraUtil.openCrop: the picture to crop, the size of the
 * cropped picture, its aspect ratio (see caculateAspect), and whether the result comes back as a
 * bitmap in the returned intent (isReturnData) or is written to outputUri.
 */
public class CropBean {

    /** Picture to crop. */
    public Uri inputUri;
    /** Where the cropped picture is written when isReturnData is false. */
    public Uri outputUri;
    /** Size of the cropped picture in pixels. */
    public int outputX;
    public int outputY;
    /** Aspect ratio of the crop frame; 0 leaves the frame free. */
    public int aspectX;
    public int aspectY;
    /** Scales the picture up or down to outputX x outputY. */
    public boolean scale = true;
    /** true: the cropped bitmap is returned in the intent extra "data"; false: it goes to outputUri. */
    public boolean isReturnData = false;
    public boolean noFaceDetection = true;
    /** Bitmap.CompressFormat name of the written picture. */
    public String outputFormat = "JPEG";

    /**
     * Sets aspectX:aspectY to outputX:outputY reduced to lowest terms (500x500 gives 1:1).
     */
    public void caculateAspect() {
        if (outputX <= 0 || outputY <= 0) {
            aspectX = 0;
            aspectY = 0;
            return;
        }
        int gcd = gcd(outputX, outputY);
        aspectX = outputX / gcd;
        aspectY = outputY / gcd;
    }

    private static int gcd(int a, int b) {
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a;
    }
}
