/*
 * Drives MainActivity under Robolectric the way a user would and checks the main screen's results:
 * the tab pager, the play and favourite buttons, the Favourites list's tap, rename and delete, the
 * Player list's delete button, the timer picker, the toolbar menu and the location-permission
 * start. Each test begins from setUp's TestApps.restart and a cleared
 * PermissionUtils.permissionRequested, then launches through Screens.start or
 * Screens.startWithLocation. Both return only after a current mix exists and the favourite button
 * is enabled. Taps go through Screens.click, which idles the main looper after each one, and
 * results that arrive later are awaited with waitFor before anything is asserted. The app and the
 * test share singletons such as SleepTimerController, PlaybackService, AppPreferences and the
 * default EventBus, so the order of steps matters.
 */
package com.brivirel.sleeptimer.fragment;

import static com.brivirel.sleeptimer.TestApps.waitFor;
import static com.brivirel.sleeptimer.fragment.Screens.chooseFromMenu;
import static com.brivirel.sleeptimer.fragment.Screens.click;
import static com.brivirel.sleeptimer.fragment.Screens.page;
import static com.brivirel.sleeptimer.fragment.Screens.row;
import static com.brivirel.sleeptimer.fragment.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.TestApps;
import com.brivirel.sleeptimer.activity.HelpActivity;
import com.brivirel.sleeptimer.activity.MainActivity;
import com.brivirel.sleeptimer.activity.PrePermissionActivity;
import com.brivirel.sleeptimer.data.Playlist;
import com.brivirel.sleeptimer.data.PlaylistPlayStat;
import com.brivirel.sleeptimer.holders.LocationPermissionGrantedEvent;
import com.brivirel.sleeptimer.manager.PlaybackService;
import com.brivirel.sleeptimer.manager.SleepTimerController;
import com.brivirel.sleeptimer.network.ServerSync;
import com.brivirel.sleeptimer.util.AppPreferences;
import com.brivirel.sleeptimer.util.PermissionUtils;
import com.brivirel.sleeptimer.util.SettingsPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The main screen, its Player and Favourites tabs and the start's location flow, driven through
 * MainActivity as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The Robolectric application; its shadow records the activities and services the app starts,
     * which the tests read back.
     */
    private App app;
    /**
     * Fetched once when the test object is built; the tests read the current mix and its sounds
     * through it after each action.
     */
    private final SleepTimerController controller = SleepTimerController.getInstance();

    @Before
    public void setUp() throws Exception {
        // Restarting before anything else gives each test the same starting state.
        app = (App) RuntimeEnvironment.getApplication();
        TestApps.restart(app);
        // A static flag, so without this reset a value left by an earlier test would carry into
        // this one.
        PermissionUtils.permissionRequested = false;
    }

    /**
     * Launches without granting location, so the start takes its no-permission path.
     */
    private MainFragment start() throws InterruptedException {
        return Screens.start();
    }

    /**
     * Grants coarse location before launching, so the start takes the granted path and does not
     * open the pre-permission screen.
     */
    private MainFragment startWithLocation() throws InterruptedException {
        return Screens.startWithLocation(app);
    }

    @Test
    public void startShowsTheThreeTabsOnThePlayerWithTheCurrentMix() throws Exception {
        MainFragment main = startWithLocation();

        // Position 1 is the Player page; Favourites is 0 and Store is 2, as the page lookups below
        // use them.
        assertEquals(1, main.viewPager.getCurrentItem());
        List<String> tabs = texts(main.tabLayout);
        // containsAll ignores order and any other text views inside the tab layout; the full list
        // is printed on failure.
        assertTrue(tabs.toString(), tabs.containsAll(List.of("Favorites", "Player", "Store")));
        PlayerFragment player = page(main, 1, PlayerFragment.class);
        // The default mix's three sounds and the "add" row.
        assertEquals(4, player.recyclerView.getAdapter().getItemCount());
        // Row 0 holds the first sound of the default mix.
        assertEquals("Thunder and Rain", ((TextView) row(player.recyclerView, 0).findViewById(R.id.txtName)).getText());
    }

    @Test
    public void playButtonStartsAndPausesTheMix() throws Exception {
        MainFragment main = startWithLocation();
        assertFalse(main.playPauseBtn.isChecked());

        // Playback state changes after the tap returns, so the button's checked state is only
        // asserted once waitFor sees the service change.
        click(main.playPauseBtn);
        waitFor(() -> PlaybackService.getInstance().isPaused());
        assertTrue(main.playPauseBtn.isChecked());

        // A second tap on the same button stops the mix; the test waits until no sound plays.
        click(main.playPauseBtn);
        waitFor(() -> !PlaybackService.getInstance().isAnyPlaying());
        assertFalse(main.playPauseBtn.isChecked());
    }

    @Test
    public void aStartedMixIsCountedInTheStatisticsReportUntilTheServerTakesIt() throws Exception {
        // One queued response answers the single statistics upload, and the server keeps the
        // request so its JSON body can be checked.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"ok\":1}"));
        Realm realm = Realm.getDefaultInstance();
        try {
            MainFragment main = startWithLocation();
            click(main.playPauseBtn);
            // The play statistic is written after playing starts, so the upload is attempted only
            // once a PlaylistPlayStat row exists in Realm.
            waitFor(() -> realm.where(PlaylistPlayStat.class).findFirst() != null);
            // Set after the statistic exists, so uploads from here on go to the mock server; the
            // regex removes one trailing slash from its base URL.
            ServerSync.backendUrl = server.url("").toString().replaceAll("/$", "");

            assertTrue(ServerSync.sendStatistics());

            // The body's playlists object maps a mix id, as a string key, to its count; one mix
            // played once gives one key with the value 1.
            JSONObject sent = new JSONObject(server.takeRequest().getBody().readUtf8());
            assertEquals(1, sent.getJSONObject("playlists").length());
            assertEquals(1, sent.getJSONObject("playlists")
                    .getInt(String.valueOf(SleepTimerController.getInstance().getCurrentTimer().getId())));
            // A successful send empties the PlaylistPlayStat table, so a later report does not
            // count the same play again.
            assertEquals(0, realm.where(PlaylistPlayStat.class).findAll().size());
        } finally {
            // In finally so the server is shut down even when an assertion fails.
            server.shutdown();
        }
    }

    @Test
    public void favouriteToggleRemovesTheMixAndAddsItBackShowingTheFavouritesTab() throws Exception {
        MainFragment main = startWithLocation();
        FavoritesFragment favourites = page(main, 0, FavoritesFragment.class);
        // The default favourites list holds three mixes once loaded; the adapter fills after the
        // start, hence the wait.
        waitFor(() -> favourites.adapter.getItemCount() == 3);
        // The current mix starts out as a favourite.
        assertTrue(main.favoriteBtn.isChecked());

        // Unfavouriting drops the list to two and leaves the pager on the Player page.
        click(main.favoriteBtn);
        waitFor(() -> favourites.adapter.getItemCount() == 2);
        assertFalse(main.favoriteBtn.isChecked());
        assertEquals(1, main.viewPager.getCurrentItem());

        // Favouriting again restores three and, unlike removal, moves the pager to the Favourites
        // page at 0.
        click(main.favoriteBtn);
        waitFor(() -> favourites.adapter.getItemCount() == 3);
        assertTrue(main.favoriteBtn.isChecked());
        assertEquals(0, main.viewPager.getCurrentItem());
        // The empty view stays hidden because the list is not empty.
        assertEquals(View.GONE, favourites.emptyView.getVisibility());
    }

    @Test
    public void tappingAFavouriteMakesItCurrentOnThePlayerTab() throws Exception {
        MainFragment main = startWithLocation();
        // Shows the Favourites page before its rows are read.
        main.viewPager.setCurrentItem(0);
        FavoritesFragment favourites = page(main, 0, FavoritesFragment.class);
        waitFor(() -> favourites.adapter.getItemCount() == 3);
        long current = controller.getCurrentTimer().getId();
        // Picks row 1 when row 0 is already the current mix, otherwise row 0, so the tap always
        // changes the current mix; ids 5, 8, 9 with current 5 pick index 1, id 8.
        int other = favourites.adapter.getItemId(0) == current ? 1 : 0;
        long chosen = favourites.adapter.getItemId(other);

        click(row(favourites.recyclerView, other));
        // Waits on the id, since the switch completes after the tap returns.
        waitFor(() -> controller.getCurrentTimer().getId() == chosen);

        // Choosing a favourite moves the pager to the Player page, whose first row names the first
        // sound of the newly current mix.
        assertEquals(1, main.viewPager.getCurrentItem());
        PlayerFragment player = page(main, 1, PlayerFragment.class);
        Playlist mix = controller.getCurrentTimer();
        assertEquals(mix.getSounds().get(0).getSound().getDisplayName(),
                ((TextView) row(player.recyclerView, 0).findViewById(R.id.txtName)).getText());
    }

    @Test
    public void aFavouritesMenuRenamesOrDeletesTheMix() throws Exception {
        MainFragment main = startWithLocation();
        main.viewPager.setCurrentItem(0);
        FavoritesFragment favourites = page(main, 0, FavoritesFragment.class);
        waitFor(() -> favourites.adapter.getItemCount() == 3);
        // Kept to show that the delete removed this mix and not another.
        long first = favourites.adapter.getItemId(0);

        // The row's more button opens a popup; its listener is called with the rename item, as
        // tapping that item would.
        click(row(favourites.recyclerView, 0).findViewById(R.id.btnMore));
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_rename));
        // Idling lets the rename dialog fragment commit before it is looked up by its tag.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        RenamePlaylistDialogFragment rename = (RenamePlaylistDialogFragment)
                main.getChildFragmentManager().findFragmentByTag("rename_playlist");
        // Typing a name and pressing the positive button renames the first row; the list updates
        // later, so the wait compares the row's text.
        rename.nameEditText.setText("Evening");
        click(((android.support.v7.app.AlertDialog) rename.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> "Evening".equals(((TextView) row(favourites.recyclerView, 0).findViewById(R.id.txtName)).getText().toString()));

        click(row(favourites.recyclerView, 0).findViewById(R.id.btnMore));
        menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // Delete takes effect with no confirmation step here: the list goes from three to two and
        // another mix is now first.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete));
        waitFor(() -> favourites.adapter.getItemCount() == 2);
        assertNotEquals(first, favourites.adapter.getItemId(0));
    }

    @Test
    public void deletingASoundRowRemovesItFromTheMix() throws Exception {
        MainFragment main = startWithLocation();
        PlayerFragment player = page(main, 1, PlayerFragment.class);
        // The first sound's id, to tell it apart after the delete.
        String first = controller.getCurrentTimer().getSounds().get(0).getSound().getId();

        // Deleting row 0 leaves two sounds in the mix.
        click(row(player.recyclerView, 0).findViewById(R.id.btnDelete));
        waitFor(() -> controller.getCurrentTimer().getSounds().size() == 2);

        assertNotEquals(first, controller.getCurrentTimer().getSounds().get(0).getSound().getId());
        // Two sound rows plus the add row make three.
        assertEquals(3, player.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void hidingTheTimerPickerSavesItsChoiceAsTheDefaultTimer() throws Exception {
        MainFragment main = startWithLocation();
        // The timer button opens the picker area.
        click(main.getView().findViewById(R.id.btnTimer));
        assertEquals(View.VISIBLE, main.timerArea.getVisibility());

        // Sets the picker value directly, in minutes.
        main.vpPicker.setMinutes(45);
        // Done hides the picker, saves 45 as the default timer and sets the dim overlay back to
        // GONE.
        click(main.getView().findViewById(R.id.btnPickerDone));

        assertEquals(45, AppPreferences.getInstance().getDefaultTimer());
        assertEquals(View.GONE, main.dim.getVisibility());
    }

    @Test
    public void theMenuOfEachTabOffersSettingsHelpAndRateApp() throws Exception {
        MainFragment main = startWithLocation();
        // The same three-item toolbar menu is expected on each page, 0 to 2.
        for (int tab = 0; tab < 3; tab++) {
            main.viewPager.setCurrentItem(tab);
            Menu menu = ((Toolbar) main.getView().findViewById(R.id.toolbar)).getMenu();
            chooseFromMenu(main, R.id.action_help);
            assertEquals(3, menu.size());
            // getNextStartedActivity takes one recorded start off the queue, so each pass sees the
            // start its own choice made.
            assertEquals(HelpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        // Rate app opens a view intent on the market URI for this package name.
        chooseFromMenu(main, R.id.action_rate_app);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), intent.getDataString());
    }

    /** Collects the events the start posts. */
    public static class GrantedEvents {
        /**
         * EventBus delivers in the default mode on the posting thread, so the event is in the list
         * by the time the post returns.
         */
        final List<LocationPermissionGrantedEvent> received = new ArrayList<>();

        @Subscribe
        public void onGranted(LocationPermissionGrantedEvent event) {
            received.add(event);
        }
    }

    @Test
    public void locationFlowShowsThePrePermissionScreenOnceThenFollowsThePermission() throws Exception {
        // Registered before any start so an event posted during a start is caught; unregistered in
        // finally so it collects nothing in later tests.
        GrantedEvents events = new GrantedEvents();
        EventBus.getDefault().register(events);
        try {
            // First start without the permission: the pre-permission screen.
            start();
            // Started intents with no component are skipped until the first explicit one, which
            // must be the pre-permission screen.
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            assertEquals(PrePermissionActivity.class.getName(), next.getComponent().getClassName());

            // Shown before and the permission is still off: weather is switched off, no screen.
            AppPreferences.getInstance().setLocationPrepermissionShown(true);
            // Cleared again so the second start does not see what the first start left in this
            // static flag.
            PermissionUtils.permissionRequested = false;
            // Weather starts on, to show that this start turns it off.
            SettingsPrefs.setWeatherEnabled(true);
            // Dropping earlier recorded starts means the null below shows this start opened
            // nothing.
            shadowOf(app).clearNextStartedActivities();
            start();
            assertFalse(SettingsPrefs.isWeatherEnabled());
            assertNull(shadowOf(app).getNextStartedActivity());
            // No grant event while the permission is not held.
            assertTrue(events.received.isEmpty());

            // Granted: listeners hear of it.
            startWithLocation();
            // The granted start posts exactly one event.
            assertEquals(1, events.received.size());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}
