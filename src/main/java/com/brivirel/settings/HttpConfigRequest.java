/*
 * Loads a config over HTTP through the OkHttpClient held by AppSettings, so that client's disk
 * cache and interceptors apply to each call. The call is enqueued, and HttpCallback runs on
 * OkHttp's thread and forwards every outcome through a UiCallbackHandler to the main thread. A 2xx
 * response is parsed with Gson, a 304 is reported as not modified, and any other status or I/O
 * error is reported as a failure. If the body is not valid JSON, the cached entry for the URL is
 * evicted so a later load does not get the same broken body back from the cache.
 */
package com.brivirel.settings;

import okhttp3.Request;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Locale;

final class HttpConfigRequest<T> extends ConfigRequest<T> {

    HttpConfigRequest(AppSettings appSettings, String url, Class<T> type) {
        super(appSettings, url, type);
    }

    @Override
    public void start(Callback<T> callback) {
        // Wrapping happens before the call is enqueued, so the callback field is never read before
        // it is set.
        this.callback = new UiCallbackHandler<>(callback);
        execute();
    }

    private void execute() {
        Logger.debug("AppSettings", "[HttpConfigRequest] - loading config");
        // Prepare the Request
        Request request = new Request.Builder()
                .url(url)
                .build();

        // Execute the Request and set the results in a Callback
        appSettings.getHttpClient()
                .newCall(request)
                .enqueue(new HttpCallback());
    }

    private class HttpCallback implements okhttp3.Callback {

        @Override
        public void onFailure(okhttp3.Call call, IOException e) {
            Logger.error("AppSettings", "[HttpConfigRequest] - loading failed", e);
            failed = true;
            callback.onFailure(HttpConfigRequest.this, e);
        }

        @Override
        public void onResponse(okhttp3.Call call, okhttp3.Response response) {
            // isSuccessful covers codes 200 to 299, so a 304 does not match here and falls through
            // to the not-modified branch.
            if (response.isSuccessful()) {
                try {
                    // string() reads the whole body and closes it, so this branch needs no
                    // explicit response.close like the other branches.
                    String json = response.body().string();
                    T config = appSettings.getGson().fromJson(json, type);
                    ConfigResult<T> result = new ConfigResult<>(config, json);
                    // A null cacheResponse() is logged as a network result, anything else as a cache result.
                    String source = response.cacheResponse() == null ? "network" : "cache";
                    Logger.debug("AppSettings", String.format(Locale.ENGLISH,
                            "[HttpConfigRequest] - config loaded successfully (from %s): %s", source, json));
                    callback.onSuccess(result);
                } catch (IOException e) {
                    Logger.error("AppSettings", "[HttpConfigRequest] - loading failed", e);
                    failed = true;
                    callback.onFailure(HttpConfigRequest.this, e);
                } catch (JsonSyntaxException e) {
                    Logger.error("AppSettings", "[HttpConfigRequest] - loading failed", e);
                    // Eviction runs before the failure is reported, so a retry started from
                    // onFailure already misses the broken cached copy.
                    removeUrlFromCache();
                    failed = true;
                    callback.onFailure(HttpConfigRequest.this, e);
                }
            } else if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                response.close();
                callback.onNotModified();
            } else {
                // For example a 500 response becomes a failure with the message "Unknown fail.
                // Code: 500".
                Throwable e = new Throwable("Unknown fail. Code: " + response.code());
                response.close();
                Logger.error("AppSettings", "[HttpConfigRequest] - loading failed", e);
                failed = true;
                callback.onFailure(HttpConfigRequest.this, e);
            }
        }

        /**
         * Walks every URL the cache holds and removes those equal to the request's string; the
         * match is exact string equality, so the entry is only evicted when the requested text
         * equals the cached URL's form.
         */
        private void removeUrlFromCache() {
            try {
                Iterator<String> urls = appSettings.getHttpClient()
                        .cache()
                        .urls();
                while (urls.hasNext()) {
                    String url = urls.next();
                    if (HttpConfigRequest.this.url.equals(url)) {
                        // Removing through the cache's URL iterator evicts that cache entry.
                        urls.remove();
                    }
                }
            } catch (IOException e) {
                Logger.error("AppSettings", "[HttpConfigRequest] - remove URL from cache failed", e);
            }
        }
    }
}
