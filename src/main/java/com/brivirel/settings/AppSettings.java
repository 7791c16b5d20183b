package com.brivirel.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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
    private OkHttpClient httpClient;
    private Gson gson;

    private AppSettings(Context context, OkHttpClient client,
                        CacheControl cacheControl, Gson gson) {
        appContext = context;
        httpClient = client;
        this.gson = gson;
    }

    Context getContext() {
        return appContext;
    }

    OkHttpClient getHttpClient() {
        return httpClient;
    }

    Gson getGson() {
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
        // If HttpUrl.parse returns null, the string is treated as an asset path; otherwise it goes through
        // the HTTP client.
        HttpUrl httpUrl = HttpUrl.parse(url);
        ConfigRequest<T> request = httpUrl == null
                ? new AssetsConfigRequest<>(this, url, configClass)
                : new HttpConfigRequest<>(this, url, configClass);
        request.start(callback);
    }

    private static class OfflineCacheInterceptor implements Interceptor {

        private final Context context;

        private OfflineCacheInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // With no network, the request is rebuilt with CacheControl.FORCE_CACHE before it proceeds; otherwise
            // it is passed on unchanged.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
            }
            return chain.proceed(request);
        }
    }

    private static class CacheControlInterceptor implements Interceptor {

        private final CacheControl cacheControl;

        private CacheControlInterceptor(CacheControl cacheControl) {
            this.cacheControl = cacheControl;
        }

        @Override
        public Response intercept(Chain chain)
                throws IOException {
            Response response = chain.proceed(chain.request());
            // A null cacheControl leaves the response exactly as received; otherwise its
            // Cache-Control header is replaced with the configured value.
            if (cacheControl != null) {
                Logger.debug("AppSettings", String.format(Locale.ENGLISH,
                        "custom response caching options has been applied - [Cache-Control = %s]",
                        cacheControl.toString()));
                response = response.newBuilder()
                        .header("Cache-Control", cacheControl.toString())
                        .build();
            }
            return response;
        }
    }

    /**
     * Builds {@link AppSettings} with an HTTP client that uses a disk cache in the app cache directory.
     */
    public static class Builder {

        private Context context;
        private CacheControl cacheControl;
        private Gson gson;
        private Interceptor interceptor;
        private OkHttpClient httpClient;
        private Cache cache;

        /**
         * Creates a builder with the default configuration.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
            // The second argument works out to 48 * 1024 * 1024 = 50,331,648 (48 MiB), in an
            // "appSettingsCache" folder under the app cache directory.
            cache = new Cache(new File(context.getCacheDir(), "appSettingsCache"), 1024 * 1024 * 48);
            interceptor = new OfflineCacheInterceptor(this.context);
        }

        public AppSettings build() {
            CacheControlInterceptor cachingInterceptor = new CacheControlInterceptor(cacheControl);
            OkHttpClient.Builder builder;
            // Without a supplied client, one is built from scratch with the cache and both
            // interceptors.
            if (httpClient == null) {
                builder = new OkHttpClient.Builder()
                        .cache(cache)
                        .retryOnConnectionFailure(true)
                        .addNetworkInterceptor(cachingInterceptor)
                        .addInterceptor(interceptor);

            } else {
                builder = httpClient.newBuilder();
                // A supplied client keeps its own cache() setting; the builder's cache is only added
                // when that is null.
                if (httpClient.cache() == null) {
                    builder.cache(cache);
                }
                builder.addNetworkInterceptor(cachingInterceptor)
                        .addInterceptor(interceptor);
            }
            httpClient = builder.build();
            // A default Gson is created only when none was supplied.
            if (gson == null) {
                gson = new GsonBuilder().create();
            }
            return new AppSettings(context, httpClient, cacheControl, gson);
        }
    }
}
