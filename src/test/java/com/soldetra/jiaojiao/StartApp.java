/*
 * Runs the app's start in a Robolectric sandbox and prints its screens as text. start first calls
 * startProcess, so that providers and bound services exist as the OS would have made them. It then
 * resolves the launcher intent and builds that activity through launch. Each pass of its loop
 * moves the main looper's clock on and checks the current activity for a new start; the old screen
 * is printed and the started one becomes the screen being followed. The two print methods walk the
 * view tree depth-first.
 */
package com.soldetra.jiaojiao;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches the manifest's launcher activity under Robolectric against
 * the server that -Djiaojiao.server names, runs the main looper for -Djiaojiao.seconds (default 8),
 * follows the screens it starts, and prints what each shows. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        startProcess();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("launcher: " + intent.getComponent().getClassName());
        Activity activity = launch(intent);
        int seconds = Integer.getInteger("jiaojiao.seconds", 8);
        // With the default of 8 seconds this makes 80 passes of 100 ms of looper time, so looper
        // time matches the requested seconds. The 20 ms real sleep on each pass gives background
        // network threads time to deliver their replies.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the run at once, without printing the last screen.
                return;
            }
            // Each call removes one intent from the activity's queue of starts, so only one start
            // is taken per pass and later ones wait for the next pass.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A start with no component is taken off the queue but not followed.
            if (next != null && next.getComponent() != null) {
                print(activity);
                // Nothing here pauses or destroys the previous activity; it is only printed.
                activity = launch(next);
            }
        }
        print(activity);
    }

    /**
     * What the OS does when the app's process starts and the host does not: it creates the
     * manifest's providers (the push SDK starts in its provider) and lets bindService reach the
     * manifest's services.
     */
    public static void startProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS);
        // Each service is created, and its onBind result is registered under its ComponentName, so
        // a later bindService to that name receives this binder.
        for (ServiceInfo s : info.services) {
            Service service = Robolectric.buildService(Class.forName(s.name).asSubclass(Service.class)).create().get();
            ComponentName name = new ComponentName(app, s.name);
            shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
        }
        for (ProviderInfo p : info.providers) {
            // Passing the manifest's ProviderInfo gives the provider the authority and settings
            // the manifest declares.
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
    }

    private static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup drives the activity through create, start, postCreate, resume and visible
            // before it is returned.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== screen " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view hides its whole subtree, so none of its texts print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their text prints; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The same indent is passed down, so nesting does not show in the output.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
