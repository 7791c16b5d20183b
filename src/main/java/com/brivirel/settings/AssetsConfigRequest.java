/*
 * Reads a config file from the app assets on a shared worker pool, parses it with the Gson held by
 * AppSettings and reports the outcome through the caller's callback. The start method wraps that
 * callback in a UiCallbackHandler and only then submits the task, so the task's onSuccess or
 * onFailure calls are posted to the main thread rather than run on the worker. The task joins the
 * asset's lines into one string, parses it into the requested type and keeps the raw text next to
 * the parsed object.
 */
package com.brivirel.settings;

import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class AssetsConfigRequest<T> extends ConfigRequest<T> {

    /**
     * One pool for all requests, so the asset read never runs on the caller's thread.
     */
    private static final Executor executor = Executors.newFixedThreadPool(5);
    
    AssetsConfigRequest(AppSettings appSettings, String url, Class<T> type) {
        super(appSettings, url, type);
    }

    /**
     * The callback field must be set before the task is submitted, because the task reads it from
     * the enclosing request when it finishes.
     */
    void start(ConfigRequest.Callback<T> callback) {
        this.callback = new UiCallbackHandler<>(callback);
        submit();
    }

    private void submit() {
        executor.execute(new AssetsLoadTask(this));
    }

    private class AssetsLoadTask implements Runnable {

        private ConfigRequest<T> request;

        AssetsLoadTask(ConfigRequest<T> request) {
            this.request = request;
        }

        @Override
        public void run() {
            Logger.debug("AppSettings", "[AssetsConfigRequest] - loading config");
            BufferedReader reader = null;
            InputStream inputStream = null;
            try {
                inputStream = appSettings.getContext()
                        .getAssets()
                        .open(url);
                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine strips line terminators, so the lines are joined with nothing between
                // them; JSON needs no newline between tokens, so parsing is unaffected.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                String json = sb.toString();
                // Gson returns null for empty input, so an empty asset reports success with a null
                // config instead of a failure.
                T config = appSettings.getGson().fromJson(json, type);
                ConfigResult<T> result = new ConfigResult<>(config, json);
                Logger.debug("AppSettings", "[AssetsConfigRequest] - config loaded successfully: " + json);
                callback.onSuccess(result);
            } catch (IOException | JsonSyntaxException ex) {
                Logger.error("AppSettings", "[AssetsConfigRequest] - loading failed", ex);
                // Read and parse errors both end here; other runtime exceptions are not caught and
                // the callback is not invoked for them.
                callback.onFailure(request, ex);
            } finally {
                // Closing the reader also closes the wrapped stream; the separate stream close
                // covers the case where the stream opened but the reader was never built.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        Logger.error("AppSettings", "[AssetsConfigRequest] - exception on closing stream reader", ex);
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        Logger.error("AppSettings", "[AssetsConfigRequest] - exception on closing stream", ex);
                    }
                }
            }
        }
    }
}
