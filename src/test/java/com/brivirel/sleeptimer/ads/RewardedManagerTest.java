/*
 * Drives the main screen's RewardedManager in two steps. With only the built-in sounds stored, a
 * load reports nothing. Once a rewarded sound is stored, a load reaches the ad network and the
 * listener hears the start and then the no-fill failure. The callback passed to load is never run
 * in either case.
 */
package com.brivirel.sleeptimer.ads;

import static com.brivirel.sleeptimer.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.TestApps;
import com.brivirel.sleeptimer.activity.MainActivity;
import com.brivirel.sleeptimer.data.Sound;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * The rewarded video of the main screen: its load reaches the ad network and the network's no-fill
 * reaches the manager's listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedManagerTest {

    @Test
    public void aLoadThatDoesNotFillReachesTheListener() throws Exception {
        TestApps.restart((App) RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The manager belongs to the activity, so the activity is fully set up first.
        RewardedManager rewarded = activity.getRewardedManager();
        List<String> heard = new ArrayList<>();
        // Each callback appends its own word, so the final list shows both which events arrived
        // and their order.
        RewardedManager.Listener listener = new RewardedManager.Listener() {
            public void onLoadStart() { heard.add("start"); }
            public void onLoadSuccess() { heard.add("success"); }
            public void onLoadFailed(MoPubErrorCode errorCode) { heard.add("failed " + errorCode); }
            public void onShowStart() { heard.add("show"); }
            public void onPlaybackError(MoPubErrorCode errorCode) { heard.add("error"); }
            public void onClosed() { heard.add("closed"); }
            public void onRewarded() { heard.add("rewarded"); }
        };
        rewarded.addListener(listener);
        // The built-in sounds have no reward to view, so there is nothing to load.
        rewarded.load(() -> heard.add("loaded"));
        ShadowLooper.idleMainLooper();
        // Nothing is heard, not even the start and not the load callback, so that load never
        // reached the network.
        assertEquals(List.of(), heard);

        Sound owl = new Sound();
        owl.setId("downloaded_7");
        // A stored sound with the rewarded flag gives the manager something to load a rewarded
        // video for.
        owl.setRewarded(true);
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(owl));
        // The realm is closed so no instance is left open when a later restart deletes the store.
        realm.close();
        rewarded.load(() -> heard.add("loaded"));
        waitFor(() -> heard.size() == 2);

        // The failure is the network's no-fill, and the "loaded" callback never runs.
        assertEquals(List.of("start", "failed " + MoPubErrorCode.NETWORK_NO_FILL), heard);
        assertFalse(rewarded.isReady());
    }
}
