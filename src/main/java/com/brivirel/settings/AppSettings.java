package com.brivirel.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import b.aa;
import b.s;
import b.t;
import b.v;
import b.y;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Main helper class to handle loading of config either from a web address or from the app assets.
 * <p>Web requests go through an HTTP client with a disk cache, and the loaded JSON is parsed with Gson.
 */
public class AppSettings {

    /**
     * The static holds only the application context, which Builder takes from
     * getApplicationContext(), never the caller's own context.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AppSettings instance;

    private Context appContext;
    private v httpClient;
    private com.google.gson.Gson gson;

    private AppSettings(Context context, v client,
                        b.d_2 cacheControl, com.google.gson.Gson gson) {
        appContext = context;
        httpClient = client;
        this.gson = gson;
    }

    Context getContext() {
        return appContext;
    }

    v getHttpClient() {
        return httpClient;
    }

    com.google.gson.Gson getGson() {
        return gson;
    }

    /**
     * @return the singleton with AppSettings. On first run will be proceeded with the default configuration.
     */
    public static AppSettings get(Context context) {
        // Double-checked locking. The volatile field makes a fully built instance visible to other
        // threads, and the second check stops two racing threads from each building one.
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    // The context is only used on the first call; later calls return the existing
                    // instance and ignore their argument.
                    instance = new Builder(context)
                            .build();
                }
            }
        }
        return instance;
    }

    /**
     * Load config from specified URL.
     * <p>
     *     A web address is loaded with the HTTP client, anything else is read as a path in the app assets.
     *     The callback is delegated to the main thread in both cases.
     * </p>
     * @param url web address or asset path of the config
     * @param configClass model class
     * @param callback the listener that listens success or fail of config loading
     * @param <T> model type
     */
    public <T> void load(String url, Class<T> configClass,
                         ConfigRequest.Callback<T> callback) {
        // An empty or null url and a null configClass fail fast, before any request is created.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("configUrl must not be empty!");
        }
        if (configClass == null) {
            throw new IllegalArgumentException("configClass must not be empty!");
        }
        // If s.e returns null, the string is treated as an asset path; otherwise it goes through
        // the HTTP client.
        s httpUrl = s.e(url);
        ConfigRequest<T> request = httpUrl == null
                ? new AssetsConfigRequest<>(this, url, configClass)
                : new HttpConfigRequest<>(this, url, configClass);
        request.start(callback);
    }

    private static class OfflineCacheInterceptor implements t {

        private final Context context;

        private OfflineCacheInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public aa a(t.a_2 chain) throws IOException {
            y request = chain.a();
            // With no network, the request is rebuilt with b.d_2.b_4 before it proceeds; otherwise
            // it is passed on unchanged.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                request = request.e()
                        .a(b.d_2.b_4)
                        .a();
            }
            return chain.a(request);
        }
    }

    private static class CacheControlInterceptor implements t {

        private final b.d_2 cacheControl;

        private CacheControlInterceptor(b.d_2 cacheControl) {
            this.cacheControl = cacheControl;
        }

        @Override
        public aa a(t.a_2 chain)
                throws IOException {
            aa response = chain.a(chain.a());
            // A null cacheControl leaves the response exactly as received; otherwise its
            // Cache-Control header is replaced with the configured value.
            if (cacheControl != null) {
                Logger.debug("AppSettings", String.format(Locale.ENGLISH,
                        "custom response caching options has been applied - [Cache-Control = %s]",
                        cacheControl.toString()));
                response = response.i()
                        .a("Cache-Control", cacheControl.toString())
                        .a();
            }
            return response;
        }
    }

    /**
     * Builds {@link AppSettings} with an HTTP client that uses a disk cache in the app cache directory.
     */
    public static class Builder {

        private Context context;
        private b.d_2 cacheControl;
        private com.google.gson.Gson gson;
        private t interceptor;
        private v httpClient;
        private b.c_2 cache;

        /**
         * Creates a builder with the default configuration.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
            // The second argument works out to 48 * 1024 * 1024 = 50,331,648 (48 MiB), in an
            // "appSettingsCache" folder under the app cache directory.
            cache = new b.c_2(new File(context.getCacheDir(), "appSettingsCache"), 1024 * 1024 * 48);
            interceptor = new OfflineCacheInterceptor(this.context);
        }

        public AppSettings build() {
            CacheControlInterceptor cachingInterceptor = new CacheControlInterceptor(cacheControl);
            v.a_2 builder;
            // Without a supplied client, one is built from scratch with the cache and both
            // interceptors.
            if (httpClient == null) {
                builder = new v.a_2()
                        .a(cache)
                        .a(true)
                        .b(cachingInterceptor)
                        .a(interceptor);

            } else {
                builder = httpClient.z();
                // A supplied client keeps its own g() setting; the builder's cache is only added
                // when that is null.
                if (httpClient.g() == null) {
                    builder.a(cache);
                }
                builder.b(cachingInterceptor)
                        .a(interceptor);
            }
            httpClient = builder.a();
            // A default Gson is created only when none was supplied.
            if (gson == null) {
                gson = new com.google.gson.GsonBuilder().create();
            }
            return new AppSettings(context, httpClient, cacheControl, gson);
        }
    }
}
