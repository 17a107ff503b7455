// Stand-in for the Luban image compression library (top.zibin.luban): Luban and its Builder.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Compresses pictures on a background thread: files up to ignoreBy KB and files the filter turns
 * down come back as they are; others are decoded with a power-of-two sample size (long side
 * about 1280 px), turned upright by their EXIF orientation and written at quality 60 into the
 * app's cache folder "luban_disk_cache".
 */
public class Luban {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<String>();
        private int ignoreSize = 100;
        private boolean focusAlpha;
        private CompressionPredicate predicate;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        /** The paths are copied now, so the caller may clear its list afterwards. */
        public Builder load(List<String> list) {
            paths.addAll(list);
            return this;
        }

        /** Files up to this many KB are not compressed. */
        public Builder ignoreBy(int size) {
            ignoreSize = size;
            return this;
        }

        /** true keeps transparency by writing PNG instead of JPEG. */
        public Builder setFocusAlpha(boolean focusAlpha) {
            this.focusAlpha = focusAlpha;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final List<String> todo = new ArrayList<String>(paths);
            // When no paths were loaded, this only posts onStart and nothing more. Real Luban
            // instead calls onError with a NullPointerException when it is given no pictures.
            if (listener != null) {
                main.post(new Runnable() {
                    public void run() {
                        listener.onStart();
                    }
                });
            }
            new Thread(new Runnable() {
                public void run() {
                    for (final String path : todo) {
                        File result = null;
                        Throwable error = null;
                        try {
                            result = compress(path);
                        } catch (Throwable e) {
                            error = e;
                        }
                        if (listener == null) continue;
                        final File r = result;
                        final Throwable err = error;
                        main.post(new Runnable() {
                            public void run() {
                                if (err != null) listener.onError(err);
                                else listener.onSuccess(r);
                            }
                        });
                    }
                }
            }, "Luban").start();
        }

        private File compress(String path) throws IOException {
            if (path == null) throw new IOException("no picture path");
            File src = new File(path);
            if (!src.isFile()) throw new IOException("picture not found: " + path);
            if ((predicate != null && !predicate.apply(path)) || src.length() <= ignoreSize * 1024L) {
                return src;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            if (opts.outWidth <= 0 || opts.outHeight <= 0) throw new IOException("not a picture: " + path);
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight);
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            if (bitmap == null) throw new IOException("cannot decode: " + path);
            int degree = rotation(path);
            if (degree != 0) {
                Matrix m = new Matrix();
                m.postRotate(degree);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (rotated != bitmap) bitmap.recycle();
                bitmap = rotated;
            }
            File dir = new File(context.getCacheDir(), "luban_disk_cache");
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            // PNG is chosen only when focusAlpha is set and the decoded bitmap also has alpha.
            // Real Luban picks PNG from focusAlpha alone.
            boolean png = focusAlpha && bitmap.hasAlpha();
            File out = new File(dir, System.currentTimeMillis() + "" + (int) (Math.random() * 1000) + (png ? ".png" : ".jpg"));
            FileOutputStream fos = new FileOutputStream(out);
            try {
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 60, fos);
            } finally {
                fos.close();
                bitmap.recycle();
            }
            return out;
        }

        private static int sampleSize(int width, int height) {
            int longSide = Math.max(width, height), shortSide = Math.min(width, height);
            double scale = (double) shortSide / longSide;
            int target;
            if (scale > 0.5625) {
                target = longSide < 1664 ? 1 : longSide < 4990 ? 2 : longSide < 10240 ? 4 : longSide / 1280;
            } else if (scale > 0.5) {
                target = Math.max(1, longSide / 1280);
            } else {
                target = (int) Math.ceil(longSide / (1280.0 / scale));
            }
            int sample = 1;
            while (sample * 2 <= target) sample *= 2;
            return sample;
        }

        private static int rotation(String path) {
            try {
                int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            } catch (Exception e) {
                return 0;
            }
        }
    }
}
