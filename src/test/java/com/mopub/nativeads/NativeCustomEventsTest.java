/*
 * Drives the native custom events with extras maps and a listener that logs each load or failure
 * as a string, idling the main looper where the network answers later. A last test builds
 * NativeRatingBar under AppTheme and reads its private ratingColor through reflection to see which
 * colour each bar ends up with.
 */
package com.mopub.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The native-ad custom events, with this test playing MoPub's part.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCustomEventsTest {

    private final List<String> heard = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private final CustomEventNative.CustomEventNativeListener listener = new CustomEventNative.CustomEventNativeListener() {
        public void onNativeAdLoaded(BaseNativeAd ad) { heard.add("loaded"); }
        public void onNativeAdFailed(NativeErrorCode code) { heard.add("failed " + code); }
    };

    @Test
    public void myTargetNativeReportsTheNetworksNoAdAsNoFill() {
        // The network's no-ad arrives on the main looper and is reported as NETWORK_NO_FILL.
        new MyTargetMopubEventNative().loadNativeAd(context, listener, Collections.emptyMap(), Map.of("slotId", "77"));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("failed NETWORK_NO_FILL"), heard);
    }

    @Test
    public void pubNativeReportsAFailedRequestOrAConfigurationError() {
        // With app_token a request is made, and its failure, seen after idling, becomes
        // UNSPECIFIED.
        new PubNativeAd().loadNativeAd(context, listener, Collections.emptyMap(), Map.of("app_token", "token"));
        ShadowLooper.idleMainLooper();
        // Without app_token the configuration error is reported during the call, so it is the
        // second entry.
        new PubNativeAd().loadNativeAd(context, listener, Collections.emptyMap(), Collections.emptyMap());

        assertEquals(List.of("failed UNSPECIFIED", "failed NATIVE_ADAPTER_CONFIGURATION_ERROR"), heard);
    }

    @Test
    public void ratingBarTakesItsColourAttributeOrElseTheThemesAccent() throws Exception {
        // The theme wrapper lets a bar built without the colour attribute resolve its colour from
        // AppTheme.
        Context themed = new android.view.ContextThemeWrapper(context, com.brivirel.relaxing.sounds.sleep.timer.R.style.AppTheme);
        java.lang.reflect.Field colour = NativeRatingBar.class.getDeclaredField("ratingColor");
        colour.setAccessible(true);

        NativeRatingBar plain = new NativeRatingBar(themed, org.robolectric.Robolectric.buildAttributeSet().build());
        NativeRatingBar red = new NativeRatingBar(themed, org.robolectric.Robolectric.buildAttributeSet()
                .addAttribute(com.brivirel.ads.advertiser.nativead.R.attr.ao_rating_color, "#FF0000").build());

        // Without the attribute the bar holds #FFC107 under AppTheme. With it, the bar holds
        // #FF0000, which equals Color.RED.
        assertEquals(android.graphics.Color.parseColor("#FFC107"), colour.get(plain));
        assertEquals(android.graphics.Color.RED, colour.get(red));
        // Each bar's tint stays in its own drawable state, which the stars are drawn from.
        assertNotSame(((LayerDrawable) plain.getProgressDrawable()).getDrawable(0).getConstantState(),
                ((LayerDrawable) red.getProgressDrawable()).getDrawable(0).getConstantState());
    }
}
