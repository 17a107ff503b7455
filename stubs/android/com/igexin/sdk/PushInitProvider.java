// Stand-in for the Getui push SDK (com.igexin.sdk): start-up of the push channel (PushInitProvider).
package com.igexin.sdk;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.UUID;

/**
 * Runs when the app process starts (declared in the manifest as a provider). It gives the app's
 * GTIntentService subclass this install's client id (made once and kept), and forwards push
 * messages that arrive as broadcasts to it:
 * action "com.igexin.sdk.action.TRANSMIT" with String extra "payload" (optional "taskid",
 * "messageid", "payloadid"), and action "com.igexin.sdk.action.NOTIFICATION" with "title",
 * "content" and boolean "clicked". For example:
 * adb shell am broadcast -a com.igexin.sdk.action.TRANSMIT -p PACKAGE --es payload '{"cmd":"..."}'
 */
public class PushInitProvider extends ContentProvider {

    public static final String ACTION_TRANSMIT = "com.igexin.sdk.action.TRANSMIT";
    public static final String ACTION_NOTIFICATION = "com.igexin.sdk.action.NOTIFICATION";

    @Override
    public boolean onCreate() {
        Context app = getContext().getApplicationContext() != null ? getContext().getApplicationContext() : getContext();
        SharedPreferences prefs = app.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        String cid = prefs.getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", cid).apply();
        }
        Intent hello = new Intent();
        hello.putExtra(GTIntentService.EXTRA_KIND, GTIntentService.KIND_CLIENT_ID);
        hello.putExtra("clientid", cid);
        GTIntentService.deliver(app, hello);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent message = new Intent();
                if (intent.getExtras() != null) message.putExtras(intent.getExtras());
                message.putExtra(GTIntentService.EXTRA_KIND, ACTION_TRANSMIT.equals(intent.getAction())
                        ? GTIntentService.KIND_TRANSMIT : GTIntentService.KIND_NOTIFICATION);
                GTIntentService.deliver(context, message);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_TRANSMIT);
        filter.addAction(ACTION_NOTIFICATION);
        if (Build.VERSION.SDK_INT >= 33) app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else app.registerReceiver(receiver, filter);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
