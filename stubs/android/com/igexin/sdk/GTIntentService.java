// Stand-in for the Getui push SDK (com.igexin.sdk): GTIntentService.
package com.igexin.sdk;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.Charset;

/**
 * Base of the app's push service (declared in the manifest). PushInitProvider hands it the client
 * id at every app start and each message broadcast to the app; the callbacks run one at a time on
 * a worker thread, with the service as context. No push commands exist here, so
 * onReceiveCommandResult is not called.
 */
public abstract class GTIntentService extends Service {

    static final String EXTRA_KIND = "gt_kind";
    static final String KIND_CLIENT_ID = "cid", KIND_TRANSMIT = "transmit", KIND_NOTIFICATION = "notification";
    private static final String TAG = "GTIntentService";

    private HandlerThread mThread;
    private Handler mWorker;

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public void onCreate() {
        super.onCreate();
        mThread = new HandlerThread(TAG);
        mThread.start();
        mWorker = new Handler(mThread.getLooper());
    }

    @Override
    public void onDestroy() {
        mThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        handle(intent, new Runnable() {
            public void run() {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    private class LocalBinder extends Binder {
        GTIntentService service() {
            return GTIntentService.this;
        }
    }

    private void handle(final Intent intent, final Runnable done) {
        mWorker.post(new Runnable() {
            public void run() {
                try {
                    if (intent != null) dispatch(intent);
                } catch (RuntimeException e) {
                    Log.e(TAG, "push callback failed", e);
                }
                new Handler(Looper.getMainLooper()).post(done);
            }
        });
    }

    private void dispatch(Intent in) {
        String kind = in.getStringExtra(EXTRA_KIND);
        String taskId = in.getStringExtra("taskid"), messageId = in.getStringExtra("messageid");
        if (KIND_CLIENT_ID.equals(kind)) {
            onReceiveServicePid(this, Process.myPid());
            onReceiveClientId(this, in.getStringExtra("clientid"));
            // Online is reported as soon as a client id is handed over, with no connection behind
            // it. The Getui SDK reports the push channel's actual online state as it changes.
            onReceiveOnlineState(this, true);
        } else if (KIND_TRANSMIT.equals(kind)) {
            String payload = in.getStringExtra("payload");
            byte[] bytes = payload == null ? new byte[0] : payload.getBytes(Charset.forName("UTF-8"));
            onReceiveMessageData(this, new GTTransmitMessage(taskId, messageId, in.getStringExtra("payloadid"), bytes));
        } else if (KIND_NOTIFICATION.equals(kind)) {
            GTNotificationMessage msg = new GTNotificationMessage(taskId, messageId, in.getStringExtra("title"), in.getStringExtra("content"));
            if (in.getBooleanExtra("clicked", false)) onNotificationMessageClicked(this, msg);
            else onNotificationMessageArrived(this, msg);
        }
    }

    /** Finds the app's GTIntentService subclass among the services its manifest declares. */
    static ComponentName findService(Context context) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (services == null) return null;
            for (ServiceInfo s : services) {
                if (!s.packageName.equals(context.getPackageName())) continue;
                try {
                    Class<?> c = Class.forName(s.name, false, context.getClassLoader());
                    if (GTIntentService.class.isAssignableFrom(c)) return new ComponentName(context, s.name);
                } catch (ClassNotFoundException ignored) {
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "own package not found", e);
        }
        return null;
    }

    /**
     * Hands message (extras as read by dispatch) to the app's push service. It binds rather than
     * starts the service, so this works while the app is in the background too.
     */
    static void deliver(Context context, final Intent message) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ComponentName service = findService(app);
        if (service == null) {
            Log.w(TAG, "no GTIntentService subclass declared in the manifest");
            return;
        }
        message.setComponent(service);
        ServiceConnection connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                final ServiceConnection self = this;
                ((LocalBinder) binder).service().handle(message, new Runnable() {
                    public void run() {
                        app.unbindService(self);
                    }
                });
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!app.bindService(message, connection, Context.BIND_AUTO_CREATE)) {
            Log.w(TAG, "cannot bind " + service);
        }
    }
}
