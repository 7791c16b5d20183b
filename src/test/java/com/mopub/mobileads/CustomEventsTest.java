/*
 * Drives each ad network adapter with its extras maps and records every callback as a short string
 * in heard, so that one assertion compares the whole sequence. Network answers are posted to the
 * main looper, so tests idle it before they assert. A configuration error from missing extras is
 * reported during the load call itself. Where a success path is needed, the test fetches the
 * adapter's network object and that object's listener through TestApps.getField and calls the
 * network callbacks itself.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brivirel.sleeptimer.TestApps;
import com.mopub.common.MoPubReward;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The interstitial and rewarded custom events, with this test playing MoPub's part: it hands each
 * its server extras and a listener, and hears the network's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomEventsTest {

    /**
     * Shared log in arrival order. Rewarded entries carry the id they were reported for, so the
     * test can check which id an adapter used.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the Activity through its creation and resume, so the adapters get a
        // running Activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The rewarded adapters report through this static listener rather than one passed to the
        // load, so the listener is installed again before every test.
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            public void onRewardedVideoLoadSuccess(String id) { heard.add("loaded " + id); }
            public void onRewardedVideoLoadFailure(String id, MoPubErrorCode code) { heard.add("failed " + id + " " + code); }
            public void onRewardedVideoStarted(String id) { heard.add("started " + id); }
            // A playback error logs only the id and drops the code.
            public void onRewardedVideoPlaybackError(String id, MoPubErrorCode code) { heard.add("error " + id); }
            public void onRewardedVideoClosed(String id) { heard.add("closed " + id); }
            public void onRewardedVideoCompleted(Set<String> ids, MoPubReward reward) { heard.add("completed " + ids); }
        });
    }

    /**
     * Each call returns a fresh listener, but every one writes to the same heard list, so two
     * adapters in one test append in order.
     */
    private CustomEventInterstitial.CustomEventInterstitialListener interstitialListener() {
        return new CustomEventInterstitial.CustomEventInterstitialListener() {
            public void onInterstitialLoaded() { heard.add("loaded"); }
            // Both the enum name and its numeric code are logged, so an expected entry reads like
            // "failed CUSTOM -1".
            public void onInterstitialFailed(MoPubErrorCode code) { heard.add("failed " + code + " " + code.getErrorCode()); }
            public void onInterstitialShown() { heard.add("shown"); }
            public void onInterstitialClicked() { heard.add("clicked"); }
            public void onInterstitialDismissed() { heard.add("dismissed"); }
        };
    }

    @Test
    public void myTargetInterstitialReportsTheNetworksNoAdAsItsOwnError() {
        MyTargetMopubEventInterstitial event = new MyTargetMopubEventInterstitial();

        // With slotId present the adapter asks the network, and the network's no-ad answer arrives
        // only once the main looper is idled.
        event.loadInterstitial(activity, interstitialListener(), Collections.emptyMap(), Map.of("slotId", "123"));
        ShadowLooper.idleMainLooper();

        // The network's no-ad becomes CUSTOM, whose code is -1 and whose message reads No ad once
        // the failure has been reported.
        assertEquals(List.of("failed CUSTOM -1"), heard);
        assertEquals("No ad", MoPubErrorCode.CUSTOM.getMessage());

        // Without slotId the failure is reported during the call, so the second entry is there
        // without idling.
        new MyTargetMopubEventInterstitial().loadInterstitial(activity, interstitialListener(), Collections.emptyMap(),
                Collections.emptyMap());
        assertEquals("failed ADAPTER_CONFIGURATION_ERROR " + MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.getErrorCode(),
                heard.get(1));
    }

    @Test
    public void myTargetRewardedReportsNoFillOrAConfigurationError() {
        MyTargetMopubEventRewarded event = new MyTargetMopubEventRewarded();

        // The first load fails with NETWORK_NO_FILL under slot id 123 after idling. The second
        // load, with no slotId, has no id to give, so its error names the adapter class instead.
        event.loadWithSdkInitialized(activity, Collections.emptyMap(), Map.of("slotId", "123"));
        ShadowLooper.idleMainLooper();
        event.loadWithSdkInitialized(activity, Collections.emptyMap(), Collections.emptyMap());

        assertEquals(List.of("failed 123 NETWORK_NO_FILL",
                "failed MyTargetMopubEventRewarded ADAPTER_CONFIGURATION_ERROR"), heard);
    }

    @Test
    public void myTargetRewardedIsUsedUpOnceDismissed() throws Exception {
        MyTargetMopubEventRewarded event = new MyTargetMopubEventRewarded();
        // The looper is not idled here, so any posted network answer never runs, and the calls
        // below are the only events. The final assertion holds exactly three entries.
        event.loadWithSdkInitialized(activity, Collections.emptyMap(), Map.of("slotId", "123"));
        // The network's part: the ad loads, plays to its end and is dismissed.
        com.my.target.ads.InterstitialAd ad = (com.my.target.ads.InterstitialAd)
                TestApps.getField(MyTargetMopubEventRewarded.class, event, "mInterAd");
        com.my.target.ads.InterstitialAd.InterstitialAdListener network = (com.my.target.ads.InterstitialAd.InterstitialAdListener)
                TestApps.getField(com.my.target.ads.InterstitialAd.class, ad, "listener");
        network.onLoad(ad);
        // onLoad alone makes a video available and logs "loaded 123".
        assertTrue(event.hasVideoAvailable());

        network.onVideoCompleted(ad);
        network.onDismiss(ad);

        // Completion followed by dismissal logs the reward and the close for slot 123. After that
        // the ad is used up and no video is available.
        assertFalse(event.hasVideoAvailable());
        assertEquals(List.of("loaded 123", "completed [123]", "closed 123"), heard);
    }

    @Test
    public void flurryRewardedReportsAFetchErrorAsNoFill() {
        FlurryCustomEventRewarded event = new FlurryCustomEventRewarded();
        // Ends any session left over from an earlier test, so that the first initialization below
        // has a session to start.
        FlurryAgentWrapper.getInstance().endSession(activity);
        // The first call starts a session and returns true. A second call, with the session
        // already active, returns false.
        assertEquals(true, event.checkAndInitializeSdk(activity, Collections.emptyMap(), Map.of("apiKey", "key")));
        assertTrue(FlurryAgentWrapper.getInstance().isSessionActive());
        assertEquals(false, event.checkAndInitializeSdk(activity, Collections.emptyMap(), Map.of("apiKey", "key")));

        // The fetch error comes back on the main looper and is reported as NETWORK_NO_FILL under
        // the ad space name.
        event.loadWithSdkInitialized(activity, Collections.emptyMap(), Map.of("adSpaceName", "space"));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("failed space NETWORK_NO_FILL"), heard);
    }

    @Test
    public void millennialRewardedReportsNoAdsAsNoFillOrAnInternalErrorForMissingExtras() throws Exception {
        MillennialRewarded event = new MillennialRewarded();
        // Both ids are given, so initialization succeeds before any load.
        assertEquals(true, event.checkAndInitializeSdk(activity, Collections.emptyMap(), Map.of("adUnitID", "unit", "dcn", "site")));

        event.loadWithSdkInitialized(activity, Collections.emptyMap(), Map.of("adUnitID", "unit"));
        ShadowLooper.idleMainLooper();
        // Without adUnitID the failure is still logged under "unit", the id kept from the previous
        // load, and its code is INTERNAL_ERROR.
        event.loadWithSdkInitialized(activity, Collections.emptyMap(), Collections.emptyMap());
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("failed unit NETWORK_NO_FILL", "failed unit INTERNAL_ERROR"), heard);

        // The network's part: a shown ad is closed.
        com.millennialmedia.InterstitialAd ad = (com.millennialmedia.InterstitialAd)
                TestApps.getField(MillennialRewarded.class, event, "mMillennialInterstitial");
        ((com.millennialmedia.InterstitialAd.InterstitialListener) TestApps.getField(
                com.millennialmedia.InterstitialAd.class, ad, "listener")).onClosed(ad);
        // The close callback is posted, so the looper is idled before the third entry is read.
        ShadowLooper.idleMainLooper();
        assertEquals("closed unit", heard.get(2));
    }

    @Test
    public void lifeStreetBannerReportsNoAdOrAConfigurationError() {
        LSMopubBannerAdapter banner = new LSMopubBannerAdapter();
        CustomEventBanner.CustomEventBannerListener listener = new CustomEventBanner.CustomEventBannerListener() {
            public void onBannerLoaded(android.view.View view) { heard.add("loaded"); }
            public void onBannerFailed(MoPubErrorCode code) { heard.add("failed " + code); }
            public void onBannerClicked() { heard.add("clicked"); }
        };

        // With slotId the network answers no ad, and the adapter passes that on as UNSPECIFIED
        // once the looper is idled.
        banner.loadBanner(activity, listener, Collections.emptyMap(), Map.of("slotId", "slot"));
        ShadowLooper.idleMainLooper();
        banner.onInvalidate();
        // A second adapter with no slotId fails with ADAPTER_CONFIGURATION_ERROR during the call,
        // so it lands after the idled failure.
        new LSMopubBannerAdapter().loadBanner(activity, listener, Collections.emptyMap(), Collections.emptyMap());

        assertEquals(List.of("failed UNSPECIFIED", "failed ADAPTER_CONFIGURATION_ERROR"), heard);
    }

    @Test
    public void lifeStreetInterstitialReportsNoAdOrAConfigurationError() {
        // Each load uses a new adapter. The first needs idling for the network's no-ad, while the
        // second fails during its call.
        new LSMopubInterstitialAdapter().loadInterstitial(activity, interstitialListener(), Collections.emptyMap(),
                Map.of("slotId", "slot"));
        ShadowLooper.idleMainLooper();
        new LSMopubInterstitialAdapter().loadInterstitial(activity, interstitialListener(), Collections.emptyMap(),
                Collections.emptyMap());

        assertEquals(List.of("failed UNSPECIFIED " + MoPubErrorCode.UNSPECIFIED.getErrorCode(),
                "failed ADAPTER_CONFIGURATION_ERROR " + MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.getErrorCode()), heard);
    }
}
