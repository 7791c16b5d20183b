/*
 * Exercises the seeded sound catalogue, the current mix held by SleepTimerController and its
 * playback through PlaybackService and PlaybackController. setUp restarts the app, so every test
 * sees a freshly seeded catalogue. Each test first loads the current mix, because load fills the
 * current timer asynchronously. Edits go through the controller and are checked against what is
 * stored in Realm. Playback tests start the mix and check loading, pausing, audio-focus handling,
 * single-sound preview and a sound whose file does not exist.
 */
package com.brivirel.sleeptimer.manager;

import static com.brivirel.sleeptimer.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;

import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.TestApps;
import com.brivirel.sleeptimer.data.Playlist;
import com.brivirel.sleeptimer.data.Sound;
import com.brivirel.sleeptimer.data.SoundCategory;
import com.brivirel.sleeptimer.data.SoundPlayStat;
import com.brivirel.sleeptimer.data.TimerEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * The built-in catalogue, the current mix and its playback, as the app's start and its screens
 * drive them.
 */
@RunWith(RobolectricTestRunner.class)
public class MixTest {

    private final SleepTimerController controller = SleepTimerController.getInstance();
    private Realm realm;

    @Before
    public void setUp() throws Exception {
        TestApps.restart((App) RuntimeEnvironment.getApplication());
        // Read-side Realm instance on the test thread, used to look up what the controller has
        // stored.
        realm = Realm.getDefaultInstance();
    }

    /**
     * load fills the current timer asynchronously, so this waits until it is non-null and returns
     * that same instance.
     */
    private Playlist loadCurrentMix() throws InterruptedException {
        controller.load();
        waitFor(() -> controller.getCurrentTimer() != null);
        return controller.getCurrentTimer();
    }

    /**
     * Copies the stored Sound out of Realm as a detached object, as a screen would pass it to the
     * controller.
     */
    private Sound sound(String id) {
        return realm.copyFromRealm(realm.where(Sound.class).equalTo("id", id).findFirst());
    }

    private Playlist stored(long id) {
        return Playlist.findById(realm, id);
    }

    @Test
    public void firstStartSeedsTheCatalogueAndThreeDefaultMixes() throws Exception {
        // After the restart, the seed holds 8 categories and 22 sounds, four of them in the rain
        // category.
        assertEquals(8, realm.where(SoundCategory.class).findAll().size());
        assertEquals(22, realm.where(Sound.class).findAll().size());
        SoundCategory rain = realm.where(SoundCategory.class).equalTo("key", "rain").findFirst();
        assertEquals(4, rain.getSounds().size());

        Playlist current = loadCurrentMix();

        // The three default favourites are written asynchronously, so the count is awaited rather
        // than read once.
        waitFor(() -> Playlist.findFavorites(realm).size() == 3);
        assertEquals("Ocean Storm", current.getName());
        assertEquals(3, current.getSounds().size());
        assertEquals("Thunder and Rain", current.getSounds().get(0).getSound().getDisplayName());
    }

    @Test
    public void addingASoundSavesItAndASeventhIsRefused() throws Exception {
        Playlist favourite = loadCurrentMix();
        // None of these is in the default mix, so each is accepted, and with the mix's own three
        // sounds they reach six.
        String[] ids = {"built_in_1", "built_in_2", "built_in_4"};

        for (String id : ids) {
            assertNotNull(controller.addItem(sound(id)));
        }
        // A seventh sound is refused with null, so six entries is the limit of a mix.
        assertNull(controller.addItem(sound("built_in_5")));

        long mixId = controller.getCurrentTimer().getId();
        // Editing a favourite mix replaces the current timer with a new playlist rather than
        // changing the favourite.
        assertNotEquals(favourite.getId(), mixId);
        waitFor(() -> stored(mixId) != null && stored(mixId).getSounds().size() == 6);
        // The newest entry, at index 5, is stored with volume 50.
        assertEquals(50, stored(mixId).getSounds().get(5).getVolume());
    }

    @Test
    public void editsForkAFavouriteRefuseDuplicatesAndDeletesLeaveTheLists() throws Exception {
        Playlist favourite = loadCurrentMix();
        waitFor(() -> Playlist.findFavorites(realm).size() == 3);
        String present = favourite.getSounds().get(0).getSound().getId();

        // A sound already in the mix is refused, and the current timer stays the very same object,
        // so a refused add forks nothing.
        assertNull(controller.addItem(sound(present)));
        assertSame(favourite, controller.getCurrentTimer());

        long removed = favourite.getSounds().get(1).getId();
        // Removing from a favourite forks it: the fork is not a favourite and keeps 2 of the 3
        // entries, while the stored favourite keeps all 3.
        Playlist fork = controller.removeItem(removed);
        assertFalse(fork.isFavorite());
        assertEquals(2, fork.getSounds().size());
        waitFor(() -> stored(fork.getId()) != null);
        assertEquals(3, stored(favourite.getId()).getSounds().size());
        assertTrue(stored(favourite.getId()).isFavorite());

        long forkEntry = fork.getSounds().get(0).getId();
        // The fork is not a favourite, so this removal changes it in place and deletes the entry
        // row, leaving 1 sound.
        controller.removeItem(forkEntry);
        waitFor(() -> TimerEntry.findById(realm, forkEntry) == null);
        assertEquals(1, stored(fork.getId()).getSounds().size());

        Playlist other = Playlist.findFavorites(realm).get(1);
        long otherEntry = other.getSounds().get(0).getId();
        // Stopping another favourite deletes that playlist together with its entries, so the
        // favourites drop from 3 to 2.
        controller.stopTimer(other.getId());
        waitFor(() -> stored(other.getId()) == null);
        assertNull(TimerEntry.findById(realm, otherEntry));
        assertEquals(2, Playlist.findFavorites(realm).size());
    }

    @Test
    public void startingTheMixPlaysEverySoundAndPausingStopsThem() throws Exception {
        loadCurrentMix();
        PlaybackService playback = PlaybackService.getInstance();
        List<Boolean> mixerStates = new ArrayList<>();
        // Only mixer-level changes are recorded; a true on start followed by a false on pause is
        // expected.
        playback.addListener(new AudioMixer.PlayerListener() {
            @Override
            public void onPlayerStateChanged(String soundId, boolean isPlaying) {
            }

            @Override
            public void onMixerStateChanged(boolean state) {
                mixerStates.add(state);
            }
        });

        playback.start();

        for (TimerEntry entry : controller.getCurrentTimer().getSounds()) {
            assertTrue(playback.isLoaded(entry.getSound().getId()));
        }
        assertTrue(playback.isPaused());
        // Starting logs one play statistic per sound, 3 for the default mix, written
        // asynchronously.
        waitFor(() -> realm.where(SoundPlayStat.class).findAll().size() == 3);

        playback.pause();

        assertFalse(playback.isAnyPlaying());
        assertEquals(List.of(true, false), mixerStates);
    }

    @Test
    public void aTransientFocusLossResumesOnRegainButAPausedMixStaysPaused() throws Exception {
        loadCurrentMix();
        PlaybackService playback = PlaybackService.getInstance();
        playback.start();
        // The mixer is read from PlaybackService's private player field, so focus changes can be
        // delivered to it directly.
        AudioMixer mixer = (AudioMixer) TestApps.getField(PlaybackService.class, playback, "player");

        // A transient loss stops every sound, and regaining focus brings the mix back to its state
        // after start.
        mixer.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(playback.isAnyPlaying());
        mixer.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(playback.isPaused());

        // Here the user pauses during the loss, and the later gain must not resume the mix.
        mixer.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        playback.pause();
        mixer.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(playback.isAnyPlaying());
        assertEquals(AudioMixer.PlaybackState.Paused, mixer.getState());
    }

    @Test
    public void previewPlaysOneSoundAndStopsTheMix() throws Exception {
        loadCurrentMix();
        PlaybackService.getInstance().start();
        Sound rain = sound("built_in_14");

        // Playing one sound through PlaybackController stops the running mix and makes that exact
        // Sound object the current preset.
        PlaybackController.getInstance().play(rain);

        assertFalse(PlaybackService.getInstance().isAnyPlaying());
        assertTrue(PlaybackController.getInstance().isPlaying());
        assertSame(rain, PlaybackController.getInstance().getCurrentPreset());
        PlaybackController.getInstance().stop();
        assertFalse(PlaybackController.getInstance().isPlaying());
    }

    @Test
    public void aSoundWhoseFileIsMissingFailsAndStopsCounting() throws Exception {
        loadCurrentMix();
        TimerEntry entry = controller.getCurrentTimer().getSounds().get(0);
        // Points the first sound of the in-memory mix at an asset that does not exist, so loading
        // it fails when the mix starts.
        entry.getSound().setLocalPath("asset:///sounds/missing.ogg");
        PlaybackService playback = PlaybackService.getInstance();

        playback.start();
        // The failing sound ends up not loaded, while the mix as a whole still counts as playing.
        waitFor(() -> !playback.isLoaded(entry.getSound().getId()));

        assertTrue(playback.isAnyPlaying());
        assertFalse(playback.isPaused());
    }
}
