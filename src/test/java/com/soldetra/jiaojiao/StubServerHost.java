package com.soldetra.jiaojiao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.storage.ShareParam;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests share: one stand-in server per JVM (its address set before any app class
 * reads it), a wait that idles the main looper while the server answers, users made on the server
 * the way the app's login and registration make them, a login stored the way LoginVerifyActivity
 * stores it, and the process state a fresh start would have.
 */
public abstract class StubServerHost {

    private static StubServer server;
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() % 10000000));
    private static final OkHttpClient HTTP = new OkHttpClient();

    /** A user as the server registered it. */
    public static final class Account {
        public String id, phone, token, nickName, jjNumber;
    }

    static {
        server();
    }

    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("jiaojiao.server", server.url());
            System.setProperty("jiaojiao.oss", server.url());
        }
        return server;
    }

    /** Clears what lives on in statics between tests, as a new process would. */
    @org.junit.Before
    public void freshProcess() throws ReflectiveOperationException {
        BaseApplication.unDestroyActivityList.clear();
        BaseApplication.chatListHashMap.clear();
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The app's requests still on the way (a test's last screens keep asking) are answered and
     * handled before a test ends: a late reply would otherwise reach the next test's process,
     * where an expired-token reply clears its login and closes its screens.
     */
    @org.junit.After
    public void settle() {
        answered();
    }

    /** Waits until the app's requests on the way are answered and handled, and those their replies start too. */
    public static void answered() {
        okhttp3.Dispatcher calls = com.soldetra.jiaojiao.net.OkHttpUtil.getInstance().getOkHttpClient().dispatcher();
        do {
            await("the app's replies", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
            pass(0);
        } while (calls.runningCallsCount() + calls.queuedCallsCount() > 0);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds, waiting for real for network replies (30 s at most). */
    public static void await(String what, BooleanSupplier done) {
        long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            LockSupport.parkNanos(Duration.ofMillis(20).toNanos());
        }
    }

    /** Moves the clock on, running what falls due (delayed posts, count-downs). */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest activity start of the given class (waiting for it), launched as the system would. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent intent = startedIntent(type);
        return launch(intent);
    }

    /** The newest start of the given class, waiting for it; earlier starts are dropped. */
    public static Intent startedIntent(final Class<?> type) {
        final Intent[] found = new Intent[1];
        await("a start of " + type.getSimpleName(), () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether a visible view of the activity shows this text. */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Types into a field, as the user does. */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** Registers a new user on the server as the registration screens do (SMS code, login, register). */
    public static Account register(String nickName) {
        String phone = newPhone();
        call("/user/sendsms", null, "phone", phone);
        call("/user/login", null, "phone", phone, "msmCode", server().smsCode(phone));
        JsonObject data = call("/user/register", null, "phone", phone, "nickName", nickName, "sex", "1",
                "headPic", server().url() + "/heads/" + phone + ".png", "tagNames", "音乐,学生").getAsJsonObject("data");
        assertNotNull("registered " + nickName, data);
        Account a = new Account();
        a.token = data.get("token").getAsString();
        JsonObject u = data.getAsJsonObject("data");
        a.id = u.get("id").getAsString();
        a.phone = phone;
        a.nickName = nickName;
        a.jjNumber = u.get("jjNumber").getAsString();
        return a;
    }

    /** Stores the login as LoginVerifyActivity does after a successful code check. */
    public static void storeLogin(Account a) {
        Context c = context();
        ShareParam.putStringParam(c, "user_token", a.token);
        ShareParam.putStringParam(c, "user_phone", a.phone);
        ShareParam.putStringParam(c, "user_id", a.id);
        ShareParam.putStringParam(c, "user_sex", "1");
        ShareParam.putStringParam(c, "user_nickName", a.nickName);
        ShareParam.putStringParam(c, "user_avatar", server().url() + "/heads/" + a.phone + ".png");
        ShareParam.putStringParam(c, "user_jjNumber", a.jjNumber);
        ShareParam.putStringParam(c, "user_desc", "");
        ShareParam.putIntParam(c, "user_status", 0);
    }

    /** Calls the server's API as another device would (form post; token header when given); the reply's JSON. */
    public static JsonObject call(String route, String token, String... form) {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(server().url() + "/app" + route).post(body.build());
        if (token != null) {
            request.header("token", token);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new process has no FileProvider paths cached (they name the data folders, which each test has anew). */
    @org.junit.Before
    public void freshFileProviderPaths() throws ReflectiveOperationException {
        Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}
