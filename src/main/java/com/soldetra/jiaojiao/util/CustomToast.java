package com.soldetra.jiaojiao.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A short toast, shown on the main thread whichever thread asks (network and upload callbacks
 * call it from their own threads).
 */
public class CustomToast {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(final Context context, final String text) {
        if (context == null || text == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
