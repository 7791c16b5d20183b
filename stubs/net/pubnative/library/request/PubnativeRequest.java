/*
 * Stand-in for PubNative (net.pubnative.library), an ad network SDK that is not rebuilt here: an
 * ad request that never fills; it answers the failure on the main looper and fetches nothing.
 */
package net.pubnative.library.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.pubnative.library.request.model.PubnativeAdModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Start ignores context and endpoint and never fetches; it always fails asynchronously, unlike the
 * SDK, which requests ads.
 */
public class PubnativeRequest {

    public enum Endpoint {
        NATIVE
    }

    public interface Listener {
        void onPubnativeRequestSuccess(PubnativeRequest request, List<PubnativeAdModel> ads);

        void onPubnativeRequestFailed(PubnativeRequest request, Exception exception);
    }

    private final Map<String, String> parameters = new HashMap<>();

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void start(Context context, Endpoint endpoint, Listener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onPubnativeRequestFailed(this, new Exception("No ad for " + parameters.get("apptoken"))));
    }
}
