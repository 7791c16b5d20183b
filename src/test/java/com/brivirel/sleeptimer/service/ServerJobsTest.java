/*
 * Tests the jobs that talk to the backend against a local server that serves canned responses in
 * the order they are queued. setUp restarts the app, starts the server and aims
 * ServerSync.backendUrl at it. Catalogue sync runs through SoundDownloads.reloadSounds and is
 * awaited through SoundRepository. Downloads start the way an activity would, then
 * DownloadOGGService is run synchronously while Statuses collects the reported statuses in order.
 * ReportStatisticsService sends the stored play counts and keeps them until the server answers ok.
 */
package com.brivirel.sleeptimer.service;

import static com.brivirel.sleeptimer.TestApps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.TestApps;
import com.brivirel.sleeptimer.data.Sound;
import com.brivirel.sleeptimer.data.SoundCategory;
import com.brivirel.sleeptimer.data.SoundDownloads;
import com.brivirel.sleeptimer.data.SoundPlayStat;
import com.brivirel.sleeptimer.data.SoundRepository;
import com.brivirel.sleeptimer.network.ServerSync;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The jobs that talk to the backend: catalogue sync, sound download and play statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private final MockWebServer server = new MockWebServer();
    private App app;
    private Realm realm;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        TestApps.restart(app);
        realm = Realm.getDefaultInstance();
        server.start();
        // Drops the trailing slash of the server's root URL so that paths such as "/api/lists"
        // append without a double slash.
        ServerSync.backendUrl = server.url("").toString().replaceAll("/$", "");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Records every status a job reports, in arrival order. With no Handler, ResultReceiver calls
     * onReceiveResult directly on the sending thread, so the list is complete when the service
     * returns.
     */
    static class Statuses extends ResultReceiver {
        final List<Integer> received = new ArrayList<>();

        Statuses() {
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            received.add(resultData.getInt("extra_status"));
        }
    }

    @Test
    public void syncStoresTheServersSoundsAndCategories() throws Exception {
        // Server sound 101 is new, 14 matches a built-in sound, and the category lists 101 and 2
        // in that order.
        server.enqueue(new MockResponse().setBody("{\"sounds\":{"
                + "\"101\":{\"tag\":\"Night Owl\",\"name\":\"Night Owl\",\"sound\":\"https://media.example/owl.ogg\",\"image\":\"https://media.example/owl.jpg\"},"
                + "\"14\":{\"tag\":\"Rain\",\"name\":\"Rain\",\"sound\":\"https://media.example/rain.ogg\",\"image\":\"https://media.example/rain.jpg\"}},"
                + "\"categories\":[{\"key\":\"animals\",\"name\":\"Animals\",\"items\":[101,2]}]}"));

        SoundDownloads.reloadSounds();
        // Sync runs asynchronously; 23 is the 22 seeded sounds plus the new sound 101.
        waitFor(() -> SoundRepository.loadedSounds.size() == 23);

        RecordedRequest request = server.takeRequest();
        assertEquals("/api/lists", request.getRequestUrl().encodedPath());
        Sound owl = realm.where(Sound.class).equalTo("serverId", 101L).findFirst();
        // A sound new to the app gets the id "downloaded_" plus its server id and is not yet
        // downloaded.
        assertEquals("downloaded_101", owl.getId());
        assertFalse(owl.isDownloaded());
        // The built-in sound with server id 14 is matched and keeps its own id.
        assertEquals(14, realm.where(Sound.class).equalTo("id", "built_in_14").findFirst().getServerId());
        SoundCategory animals = realm.where(SoundCategory.class).equalTo("key", "animals").findFirst();
        assertEquals(2, animals.getSounds().size());
        // Both category items resolve to stored sounds, and the server's order is kept.
        assertEquals("downloaded_101", animals.getSounds().get(0).getId());
    }

    private Sound storeServerSound(String remotePath) {
        Sound sound = new Sound();
        sound.setId("downloaded_7");
        sound.setServerId(7);
        sound.setTitle("Owl");
        sound.setLocalPath(SoundDownloads.localPath("downloaded_7"));
        sound.setRemotePath(remotePath);
        // copyToRealmOrUpdate overwrites any earlier row with the same id, so each call stores a
        // fresh server sound.
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(sound));
        return sound;
    }

    private List<Integer> download(Sound sound) {
        // A started activity is needed only as the context that startDownload uses to start
        // DownloadOGGService.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Statuses statuses = new Statuses();
        SoundDownloads.startDownload(activity, sound.getId(), statuses);
        Intent started = shadowOf(activity).getNextStartedService();
        // Runs the queued download intent on the test thread, so every status is in the list on
        // return.
        Robolectric.buildIntentService(DownloadOGGService.class, started).create().get().onHandleIntent(started);
        return statuses.received;
    }

    @Test
    public void downloadStoresTheFileAndReportsDoneOrFailure() throws Exception {
        // The two responses serve the two downloads in turn: the first gets the body, the second
        // gets a 404.
        server.enqueue(new MockResponse().setBody("OggS sound bytes"));
        server.enqueue(new MockResponse().setResponseCode(404));
        Sound sound = storeServerSound(server.url("/sounds/owl.ogg").toString());

        assertEquals(List.of(DownloadOGGService.STATUS_DOWNLOADING, DownloadOGGService.STATUS_DONE), download(sound));

        File file = new File(SoundDownloads.localPath("downloaded_7"));
        assertArrayEquals("OggS sound bytes".getBytes("UTF-8"), Files.readAllBytes(file.toPath()));
        assertTrue(realm.where(Sound.class).equalTo("id", "downloaded_7").findFirst().isAvailable());

        file.delete();
        // Deleting the file and clearing the flag puts the sound back into its state before the
        // first download, so the second attempt really runs.
        realm.executeTransaction(r -> realm.where(Sound.class).equalTo("id", "downloaded_7").findFirst().setDownloaded(false));
        assertEquals(List.of(DownloadOGGService.STATUS_DOWNLOADING, DownloadOGGService.STATUS_FAILED), download(sound));
        assertFalse(realm.where(Sound.class).equalTo("id", "downloaded_7").findFirst().isDownloaded());
    }

    @Test
    public void statisticsAreSentAndClearedOnlyWhenTheServerSaysOk() throws Exception {
        // The first report is answered ok 0 and the second ok 1, so only the second may clear the
        // counts.
        server.enqueue(new MockResponse().setBody("{\"ok\":0}"));
        server.enqueue(new MockResponse().setBody("{\"ok\":1}"));
        SoundPlayStat.logPlay("built_in_14");
        SoundPlayStat.logPlay("built_in_14");
        // Plays are logged asynchronously into one row per sound, so the wait is for a count of 2.
        waitFor(() -> {
            SoundPlayStat stat = realm.where(SoundPlayStat.class).findFirst();
            return stat != null && stat.getCount() == 2;
        });
        ReportStatisticsService service = Robolectric.buildIntentService(ReportStatisticsService.class).create().get();

        service.onHandleIntent(new Intent());
        // After the ok 0 answer, the stored row is kept.
        assertEquals(1, realm.where(SoundPlayStat.class).findAll().size());
        service.onHandleIntent(new Intent());

        // takeRequest returns requests in arrival order, so this is the first report.
        RecordedRequest first = server.takeRequest();
        assertEquals("/api/stat", first.getRequestUrl().encodedPath());
        JSONObject sent = new JSONObject(first.getBody().readUtf8());
        // Counts are sent keyed by the server id, "14" for built_in_14, with both plays in one
        // entry.
        assertEquals(2, sent.getJSONObject("playings").getInt("14"));
        // After the ok 1 answer, every play statistic is removed.
        assertEquals(0, realm.where(SoundPlayStat.class).findAll().size());
    }
}
