/*
 * Holds what every config request shares: the owning AppSettings, the source string, the target
 * model class and the callback that a subclass sets in start, plus outcome flags initialised to
 * not failed and zero attempts.
 */
package com.brivirel.settings;

public abstract class ConfigRequest<T> {
    
    protected AppSettings appSettings;
    protected String url;
    protected Callback<T> callback;
    protected Class<T> type;
    protected boolean failed;
    protected int attempts;

    ConfigRequest(AppSettings appSettings, String url, Class<T> type) {
        this.appSettings = appSettings;
        this.url = url;
        this.type = type;
        failed = false;
        attempts = 0;
    }

    /**
     * Implementations store a main-thread wrapper of the given callback and then begin loading
     * asynchronously.
     */
    abstract void start(Callback<T> callback);

    public interface Callback<T> {

        void onSuccess(ConfigResult<T> result);

        void onNotModified();

        void onFailure(ConfigRequest<T> request, Throwable error);
    }
}
