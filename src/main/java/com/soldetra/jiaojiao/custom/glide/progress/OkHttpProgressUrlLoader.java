/*
 * Glide calls Factory.build for a loader, and every loader built by one factory shares that
 * factory's client. getResourceFetcher creates one fetcher per load. loadData makes a blocking
 * OkHttp call on Glide's worker thread and returns the body's byte stream. Glide then calls
 * cleanup to close the stream and the body, and it may call cancel from another thread at any
 * time.
 */
package com.soldetra.jiaojiao.custom.glide.progress;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Glide 3 model loader that fetches a GlideUrl with an OkHttp client (the one ProgressInterceptor
 * installs, so its downloads report progress).
 */
public class OkHttpProgressUrlLoader implements StreamModelLoader<GlideUrl> {

    private final OkHttpClient client;

    public OkHttpProgressUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        // The target width and height are not used, so the whole resource is always downloaded.
        return new OkHttpStreamFetcher(client, model);
    }

    /** Registered with Glide.register(GlideUrl.class, InputStream.class, factory). */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private final OkHttpClient client;

        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new OkHttpProgressUrlLoader(client);
        }

        @Override
        public void teardown() {
        }
    }

    private static class OkHttpStreamFetcher implements DataFetcher<InputStream> {
        private final OkHttpClient client;
        private final GlideUrl url;
        /**
         * This is volatile because cancel runs on another thread and must see the call that
         * loadData assigned.
         */
        private volatile Call call;
        private ResponseBody body;
        private InputStream stream;

        OkHttpStreamFetcher(OkHttpClient client, GlideUrl url) {
            this.client = client;
            this.url = url;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            Request.Builder builder = new Request.Builder().url(url.toStringUrl());
            // Headers carried by the GlideUrl are copied onto the request. addHeader keeps
            // repeated names instead of replacing them.
            for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            call = client.newCall(builder.build());
            // This blocks until the headers arrive. A cancelled call makes it throw an
            // IOException, which Glide treats as a failed load.
            Response response = call.execute();
            body = response.body();
            // A non-2xx response has its body closed to free the connection, and then it fails. A
            // 404, for example, throws "Request failed with code: 404".
            if (!response.isSuccessful() || body == null) {
                if (body != null) {
                    body.close();
                }
                throw new IOException("Request failed with code: " + response.code());
            }
            // The stream stays open after this returns. Only cleanup closes it, once Glide has
            // finished decoding.
            stream = body.byteStream();
            return stream;
        }

        @Override
        public void cleanup() {
            // A failure while closing the stream is ignored because the data has already been
            // consumed. The body is closed afterwards either way.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
            if (body != null) {
                body.close();
            }
        }

        @Override
        public String getId() {
            // The cache key comes from the URL alone, so loads of the same URL share cached
            // results.
            return url.getCacheKey();
        }

        @Override
        public void cancel() {
            // A local copy avoids reading the volatile field twice. If cancel runs before loadData
            // has created the call, it does nothing.
            Call c = call;
            if (c != null) {
                c.cancel();
            }
        }
    }
}
