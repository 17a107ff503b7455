/*
 * Keeps a broadcast receiver for the "WEBSOCKET_ACTION" action registered from onStart until
 * onDestroy for every activity that extends this class. The receiver pulls the "message" string
 * out of the extras of each matching intent.
 */
package com.soldetra.jiaojiao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public abstract class BaseActivity1 extends Activity {

    private BroadcastReceiver imReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = "";
            if ("WEBSOCKET_ACTION"
                    .equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    msg = bundle.getString("message");
                }

            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter();
        filter.addAction("WEBSOCKET_ACTION");
        registerReceiver(imReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so the catch keeps onDestroy from crashing in that case.
        try {
            unregisterReceiver(imReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
