/*
 * Exercises the Store page of the main screen: adding a sound to the current mix, the six-sound
 * limit, previews, downloads and unlocking a rewarded sound. setUp restarts the app, starts with
 * location, waits until SoundRepository has loaded 22 sounds and switches to the Store page, so
 * every test begins there with the default three-sound mix. Rows are found by a sound's index in
 * SoundRepository.loadedSounds, used as the list position. storeServerSound writes sounds from the
 * server's lists straight into Realm, and runDownload runs DownloadOGGService from the intent the
 * app started. A MockWebServer, shut down after each test, answers the network calls a test queues
 * for.
 */
package com.brivirel.sleeptimer.fragment;

import static com.brivirel.sleeptimer.TestApps.waitFor;
import static com.brivirel.sleeptimer.fragment.Screens.click;
import static com.brivirel.sleeptimer.fragment.Screens.page;
import static com.brivirel.sleeptimer.fragment.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.TestApps;
import com.brivirel.sleeptimer.ads.RewardedManagerImpl;
import com.brivirel.sleeptimer.data.Playlist;
import com.brivirel.sleeptimer.data.Sound;
import com.brivirel.sleeptimer.data.SoundDownloads;
import com.brivirel.sleeptimer.data.SoundRepository;
import com.brivirel.sleeptimer.holders.SoundsReloadedEvent;
import com.brivirel.sleeptimer.manager.PlaybackController;
import com.brivirel.sleeptimer.manager.SleepTimerController;
import com.brivirel.sleeptimer.network.ServerSync;
import com.brivirel.sleeptimer.service.DownloadOGGService;
import com.mopub.common.MoPubReward;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The Store tab: add a sound to the mix, preview it, download it, unlock it with a rewarded video.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreScreenTest {

    private App app;
    /**
     * The default Realm instance, used to seed sounds and read back their saved state.
     */
    private Realm realm;
    private MainFragment main;
    private StoreFragment store;
    private final SleepTimerController controller = SleepTimerController.getInstance();
    /**
     * One per test object; it serves only the responses a test enqueues, and tearDown shuts it
     * down.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        TestApps.restart(app);
        realm = Realm.getDefaultInstance();
        main = Screens.startWithLocation(app);
        // The store list needs every sound loaded before positions can be mapped to rows.
        waitFor(() -> SoundRepository.loadedSounds.size() == 22);
        // showStoreTab changes the page; idling lets the pager create the Store fragment that
        // page() then finds at position 2.
        main.showStoreTab();
        ShadowLooper.idleMainLooper();
        store = page(main, 2, StoreFragment.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private int position(String soundId) {
        // Linear search whose index is used as the adapter position, so the third sound in the
        // list is row 2; an unknown id fails the test.
        for (int i = 0; i < SoundRepository.loadedSounds.size(); i++) {
            if (SoundRepository.loadedSounds.get(i).getId().equals(soundId)) {
                return i;
            }
        }
        throw new AssertionError(soundId + " not listed");
    }

    private View row(String soundId) {
        return Screens.row(store.recyclerView, position(soundId));
    }

    /**
     * Returns the first loaded sound, in list order, that no entry of the current mix uses; fails
     * once every sound is in the mix.
     */
    private String soundOutsideTheMix() {
        for (Sound sound : SoundRepository.loadedSounds) {
            if (controller.getCurrentTimer().getSounds().stream()
                    .noneMatch(entry -> entry.getSound().getId().equals(sound.getId()))) {
                return sound.getId();
            }
        }
        throw new AssertionError("every sound is in the mix");
    }

    /** A sound of the server's lists, as the sync stores it. */
    private void storeServerSound(String remotePath, boolean rewarded) throws InterruptedException {
        Sound sound = new Sound();
        sound.setId("downloaded_7");
        sound.setServerId(7);
        sound.setName("Owl");
        sound.setTitle("Owl");
        // The local path comes from SoundDownloads.localPath for the same id, as for any
        // downloaded sound.
        sound.setLocalPath(SoundDownloads.localPath("downloaded_7"));
        sound.setRemotePath(remotePath);
        sound.setRewarded(rewarded);
        // copyToRealmOrUpdate replaces an earlier row with this id rather than failing on the
        // duplicate key.
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(sound));
        // Waits until the repository has picked up the Realm change before any row is looked up.
        waitFor(() -> SoundRepository.loadedSounds.stream().anyMatch(s -> s.getId().equals("downloaded_7")));
    }

    @Test
    public void addButtonAddsTheSoundToTheMixAndShowsItAdded() throws Exception {
        String id = soundOutsideTheMix();

        click(row(id).findViewById(R.id.btnAddSound));

        waitFor(() -> controller.getCurrentTimer().getSounds().size() == 4);
        // The added sound becomes the fourth entry, index 3, after the default three.
        assertEquals(id, controller.getCurrentTimer().getSounds().get(3).getSound().getId());
        View row = row(id);
        // An added row shows the added icon and hides the add button as INVISIBLE, which keeps its
        // space in the layout.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgAddedSound).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.btnAddSound).getVisibility());
    }

    /** Counts the ends of sound syncs, which the app posts as SoundsReloadedEvent. */
    public static class SyncEnds {
        /**
         * volatile because the end event may arrive on another thread while waitFor reads the
         * count.
         */
        volatile int received;

        @Subscribe
        public void onSynced(SoundsReloadedEvent event) {
            received++;
        }
    }

    @Test
    public void aSyncThatStopsAtABadKeyLeavesAddingASoundWorking() throws Exception {
        // One queued body answers the sync request; the test needs only the sync to end, which
        // SyncEnds counts.
        server.enqueue(new MockResponse().setBody("{\"sounds\":{\"owl\":{\"tag\":\"Owl\",\"name\":\"Owl\"}}}"));
        ServerSync.backendUrl = server.url("").toString().replaceAll("/$", "");
        SyncEnds ends = new SyncEnds();
        EventBus.getDefault().register(ends);
        try {
            // The wait is on the posted end event, since the sync finishes after this call
            // returns.
            SoundDownloads.reloadSounds();
            waitFor(() -> ends.received > 0);
        } finally {
            EventBus.getDefault().unregister(ends);
        }
        String id = soundOutsideTheMix();

        click(row(id).findViewById(R.id.btnAddSound));

        // Checks the mix stored in Realm, not only the controller's copy, to show the addition was
        // saved; findById may return null until it is there.
        waitFor(() -> {
            Playlist stored = Playlist.findById(realm, controller.getCurrentTimer().getId());
            return stored != null && stored.getSounds().stream().anyMatch(entry -> entry.getSound().getId().equals(id));
        });
    }

    @Test
    public void aSeventhSoundShowsTheFullMessageWhoseActionOpensTheMix() throws Exception {
        // Fills the mix to six, waiting after each tap so the next size read is current; from the
        // default three that is three taps.
        while (controller.getCurrentTimer().getSounds().size() < 6) {
            int size = controller.getCurrentTimer().getSounds().size();
            click(row(soundOutsideTheMix()).findViewById(R.id.btnAddSound));
            waitFor(() -> controller.getCurrentTimer().getSounds().size() == size + 1);
        }

        click(row(soundOutsideTheMix()).findViewById(R.id.btnAddSound));
        // Runs a second of main-looper time so the message's delayed showing has happened.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        View screen = main.getActivity().getWindow().getDecorView();
        // The seventh tap shows the full message and leaves the mix at six.
        assertTrue(texts(screen).contains(app.getString(R.string.msg_playlist_is_full)));
        assertEquals(6, controller.getCurrentTimer().getSounds().size());
        // The message's action moves the pager to the Player page.
        click(screen.findViewById(android.support.design.R.id.snackbar_action));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, main.viewPager.getCurrentItem());
    }

    @Test
    public void previewPlaysOneSoundAtATimeAndStopsOnAPageChange() throws Exception {
        String first = SoundRepository.loadedSounds.get(0).getId();
        String second = SoundRepository.loadedSounds.get(1).getId();

        // A preview plays through PlaybackController, whose current preset is the previewed sound.
        click(row(first).findViewById(R.id.btnPlayPause));
        assertEquals(first, PlaybackController.getInstance().getCurrentPreset().getId());
        assertTrue(PlaybackController.getInstance().isPlaying());

        // A second preview replaces the first, and only the second row's button stays checked.
        click(row(second).findViewById(R.id.btnPlayPause));
        assertEquals(second, PlaybackController.getInstance().getCurrentPreset().getId());
        assertFalse(((android.widget.Checkable) row(first).findViewById(R.id.btnPlayPause)).isChecked());
        assertTrue(((android.widget.Checkable) row(second).findViewById(R.id.btnPlayPause)).isChecked());

        // Leaving the Store page stops the preview and unchecks its button.
        main.viewPager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertFalse(PlaybackController.getInstance().isPlaying());
        assertFalse(((android.widget.Checkable) row(second).findViewById(R.id.btnPlayPause)).isChecked());
    }

    private void runDownload() {
        // Skips other started services until the download service; with none left
        // getNextStartedService gives null and the loop throws.
        Intent started = shadowOf(main.getActivity()).getNextStartedService();
        while (!DownloadOGGService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(main.getActivity()).getNextStartedService();
        }
        // Robolectric does not run started services, so the intent service is built from that
        // intent and its handler runs on this thread.
        Robolectric.buildIntentService(DownloadOGGService.class, started).create().handleIntent();
    }

    @Test
    public void aSoundNotOnTheDeviceDownloadsWithProgressThenPlays() throws Exception {
        // A preview tap on a sound that is not on the device starts a download from the mock
        // server rather than playing at once.
        server.enqueue(new MockResponse().setBody("OggS sound bytes"));
        storeServerSound(server.url("/sounds/owl.ogg").toString(), false);
        click(row("downloaded_7").findViewById(R.id.btnPlayPause));

        runDownload();
        ShadowLooper.idleMainLooper();

        // Once the file is saved the sound is marked downloaded, the progress bar hides and the
        // downloaded sound becomes the current preview.
        waitFor(() -> realm.where(Sound.class).equalTo("id", "downloaded_7").findFirst().isDownloaded());
        assertEquals(View.GONE, row("downloaded_7").findViewById(R.id.progressDownload).getVisibility());
        assertEquals("downloaded_7", PlaybackController.getInstance().getCurrentPreset().getId());
    }

    @Test
    public void aFailedDownloadLeavesTheSoundToGetAgain() throws Exception {
        // A 404 response makes the download fail.
        server.enqueue(new MockResponse().setResponseCode(404));
        storeServerSound(server.url("/sounds/owl.ogg").toString(), false);
        View row = row("downloaded_7");
        // Adding a sound that is not on the device also starts a download first.
        click(row.findViewById(R.id.btnAddSound));

        runDownload();
        ShadowLooper.idleMainLooper();

        // After the failure the sound is still not downloaded, the row can be used again and the
        // mix keeps its three sounds.
        assertFalse(realm.where(Sound.class).equalTo("id", "downloaded_7").findFirst().isDownloaded());
        row = row("downloaded_7");
        assertEquals(View.GONE, row.findViewById(R.id.progressDownload).getVisibility());
        assertTrue(row.findViewById(R.id.btnPlayPause).isEnabled());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnAddSound).getVisibility());
        assertEquals(3, controller.getCurrentTimer().getSounds().size());
    }

    @Test
    public void aLockedSoundAsksForAVideoAndACompletedOneUnlocksIt() throws Exception {
        // A rewarded sound whose remote path this test never fetches.
        storeServerSound("http://127.0.0.1:9/owl.ogg", true);
        View lock = row("downloaded_7").findViewById(R.id.imgLockedSound);
        assertEquals(View.VISIBLE, lock.getVisibility());

        // The dialog shows while a video loads; the network has none, so it closes and the sound
        // stays locked.
        lock.performClick();
        // The loading dialog's fragment is added by a pending transaction, which rewardedDialog
        // executes before the lookup.
        Dialog loading = rewardedDialog();
        assertTrue(loading.isShowing());
        // With no video to load, one idle closes the dialog and removes its fragment.
        ShadowLooper.idleMainLooper();
        assertFalse(loading.isShowing());
        assertNull(store.getChildFragmentManager().findFragmentByTag("rewarded"));
        assertEquals(View.VISIBLE, row("downloaded_7").findViewById(R.id.imgLockedSound).getVisibility());
        RewardedManagerImpl rewarded = (RewardedManagerImpl) ((com.brivirel.sleeptimer.activity.MainActivity)
                main.getActivity()).getRewardedManager();
        // The manager ends in its ERROR state, read by TestApps.getField from the field named
        // state.
        assertFalse(rewarded.isReady());
        assertSame(com.brivirel.sleeptimer.ads.RewardedManager.State.ERROR,
                TestApps.getField(com.brivirel.sleeptimer.ads.RewardedManager.class, rewarded, "state"));

        // MoPub's part: a video loads, the dialog closes and the video is shown for the sound;
        // played to its end, it rewards that sound.
        row("downloaded_7").findViewById(R.id.imgLockedSound).performClick();
        loading = rewardedDialog();
        // Calling the load callback directly, as the ad library would, closes the loading dialog.
        rewarded.onRewardedVideoLoadSuccess("rewarded-video");
        assertFalse(loading.isShowing());
        // The completion carries a reward labelled with the sound's id; that sound's pending
        // reward is expected to clear and its lock to hide.
        rewarded.onRewardedVideoCompleted(Collections.singleton("rewarded-video"),
                MoPubReward.success("downloaded_7", MoPubReward.NO_REWARD_AMOUNT));

        waitFor(() -> !realm.where(Sound.class).equalTo("id", "downloaded_7").findFirst().isRewardPending());
        waitFor(() -> row("downloaded_7").findViewById(R.id.imgLockedSound).getVisibility() == View.GONE);
        assertNull(store.getChildFragmentManager().findFragmentByTag("rewarded"));
    }

    private Dialog rewardedDialog() {
        // Executing pending transactions first makes a just-added dialog fragment findable; if
        // none was added, the cast and call throw.
        store.getChildFragmentManager().executePendingTransactions();
        return ((DialogFragment) store.getChildFragmentManager().findFragmentByTag("rewarded")).getDialog();
    }
}
