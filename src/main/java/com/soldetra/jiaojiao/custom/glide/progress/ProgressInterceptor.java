package com.soldetra.jiaojiao.custom.glide.progress;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.soldetra.jiaojiao.base.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp interceptor that reports the download progress of each URL to the ProgressListener
 * added for that URL. Adding the first listener makes Glide load http(s) pictures through an
 * OkHttp client with this interceptor (see OkHttpProgressUrlLoader), so Glide downloads report
 * progress.
 */
public class ProgressInterceptor implements Interceptor {

    private static final Map<String, ProgressListener> LISTENER_MAP = new ConcurrentHashMap<>();
    private static volatile boolean installed = false;

    /** Reports the download progress of url (as given to Glide) to listener. */
    public static void addListener(String url, ProgressListener listener) {
        if (url == null || listener == null) {
            return;
        }
        installIntoGlide(BaseApplication.mContext);
        LISTENER_MAP.put(url, listener);
    }

    public static void removeListener(String url) {
        if (url != null) {
            LISTENER_MAP.remove(url);
        }
    }

    /** Makes Glide fetch GlideUrls (every http and https load) with an OkHttp client that has this interceptor. */
    public static synchronized void installIntoGlide(Context context) {
        if (installed || context == null) {
            return;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ProgressInterceptor())
                .build();
        Glide.get(context).register(GlideUrl.class, InputStream.class, new OkHttpProgressUrlLoader.Factory(client));
        installed = true;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        ProgressListener listener = findListener(request.url().toString());
        if (listener == null || response.body() == null) {
            return response;
        }
        return response.newBuilder()
                .body(new ProgressResponseBody(response.body(), listener))
                .build();
    }

    private static ProgressListener findListener(String url) {
        ProgressListener listener = LISTENER_MAP.get(url);
        if (listener == null) {
            // OkHttp may write the URL slightly differently (escaping); compare the parsed forms.
            okhttp3.HttpUrl requested = okhttp3.HttpUrl.parse(url);
            for (Map.Entry<String, ProgressListener> entry : LISTENER_MAP.entrySet()) {
                okhttp3.HttpUrl key = okhttp3.HttpUrl.parse(entry.getKey());
                if (key != null && key.equals(requested)) {
                    return entry.getValue();
                }
            }
        }
        return listener;
    }
}
