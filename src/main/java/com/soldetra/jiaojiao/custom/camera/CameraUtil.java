package com.soldetra.jiaojiao.custom.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

/**
 * Starts the system screens that give a picture: the album (a MediaStore image URI comes back in
 * the result's data), the camera (the photo is written to the given file) and the crop screen
 * (com.android.camera.action.CROP with a CropBean's settings). Files are handed to other apps
 * through provider.MyFileProvider on Android 7+, where file:// URIs may not leave the app.
 */
public class CameraUtil {

    /** Authority of provider.MyFileProvider (declared in the manifest with res/xml/file_paths). */
    public static String getFileProviderAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * Uri another app may read or write for the file: a content:// URI of MyFileProvider on
     * Android 7+, a file:// URI before.
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Opens the album; the picked picture's content URI comes back as the result's getData().
     */
    public static void openAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(activity, intent, requestCode);
    }

    /**
     * Opens the camera, which writes the photo to file; the result carries no data.
     */
    public static void openCamera(Activity activity, File file, int requestCode) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = getUriForFile(activity, file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(activity, intent, requestCode);
    }

    /**
     * Opens the crop screen on cropBean.inputUri. With isReturnData false the crop is written to
     * cropBean.outputUri; with true it comes back as the bitmap extra "data".
     */
    public static void openCrop(Activity activity, CropBean cropBean, int requestCode) {
        Uri input = shareable(activity, cropBean.inputUri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.putExtra("crop", "true");
        if (cropBean.aspectX > 0 && cropBean.aspectY > 0) {
            intent.putExtra("aspectX", cropBean.aspectX);
            intent.putExtra("aspectY", cropBean.aspectY);
        }
        if (cropBean.outputX > 0 && cropBean.outputY > 0) {
            intent.putExtra("outputX", cropBean.outputX);
            intent.putExtra("outputY", cropBean.outputY);
        }
        intent.putExtra("scale", cropBean.scale);
        intent.putExtra("scaleUpIfNeeded", cropBean.scale);
        intent.putExtra("return-data", cropBean.isReturnData);
        intent.putExtra("noFaceDetection", cropBean.noFaceDetection);
        intent.putExtra("outputFormat", cropBean.outputFormat);
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        if (!cropBean.isReturnData && cropBean.outputUri != null) {
            Uri output = shareable(activity, cropBean.outputUri);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            flags |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            // The crop app gets its grants through the clip data: input to read, output to write.
            ClipData clip = ClipData.newRawUri("crop", input);
            clip.addItem(new ClipData.Item(output));
            intent.setClipData(clip);
        }
        intent.addFlags(flags);
        start(activity, intent, requestCode);
    }

    /**
     * A file:// URI turned into this app's content:// URI on Android 7+; other URIs unchanged.
     */
    private static Uri shareable(Context context, Uri uri) {
        if (uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getUriForFile(context, new File(uri.getPath()));
        }
        return uri;
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可用的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
