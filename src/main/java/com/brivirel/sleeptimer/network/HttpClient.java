/*
 * Shared OkHttp client with a 4 MiB disk cache in the app's cache directory under net_cache.
 * fetchText parses a string URL, and fetchUrlText performs a GET that returns the body text or
 * null. A network interceptor rewrites each network response's Cache-Control header to no-cache,
 * so stored responses must be revalidated with the server before they are reused.
 */
package com.brivirel.sleeptimer.network;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.brivirel.sleeptimer.App;

import java.io.File;
import java.io.IOException;

public class HttpClient {

    private OkHttpClient client;

    private HttpClient() {
        client = new OkHttpClient.Builder()
                .cache(new Cache(new File(App.getInstance().getCacheDir(), "net_cache"),
                        4 * 1024 * 1024))
                .addNetworkInterceptor(new CacheInterceptor()).build();
    }

    public static HttpClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * An unparsable string gives a null HttpUrl, which Request.Builder rejects with an exception.
     */
    public String fetchText(String url) throws IOException {
        return fetchUrlText(HttpUrl.parse(url));
    }

    public String fetchUrlText(HttpUrl url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Response response = execute(request);
        // Returns null instead of throwing when the response is not successful.
        return response.isSuccessful() ? response.body().string() : null;
    }

    /**
     * The caller owns the returned Response and must close it.
     */
    public Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }

    private static class InstanceHolder {
        private final static HttpClient INSTANCE = new HttpClient();
    }

    private static class CacheInterceptor implements Interceptor {

        /**
         * As a network interceptor, this runs only for responses fetched from the network, before
         * the cache stores them.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response originalResponse = chain.proceed(chain.request());
            return originalResponse
                    .newBuilder()
                    .header("Cache-Control",
                            new CacheControl.Builder().noCache().build().toString())
                    .build();
        }

    }
}
