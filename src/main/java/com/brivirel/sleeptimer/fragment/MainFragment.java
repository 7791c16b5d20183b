/*
 * Hosts a three-page pager (favorites, player, store) under a tab strip, together with a timer
 * picker area that slides open and closed over a dim backdrop. It also shows favorite and
 * play/pause buttons whose state comes from SleepTimerController's current timer and from
 * PlaybackService. onViewCreated binds the views and registers with both singletons, and
 * onDestroyView undoes both. The page-change listener is attached only between onResume and
 * onPause, and the event bus subscription only between onStart and onStop. Closing the timer area
 * saves the picked minutes as the default timer and logs them.
 */
package com.brivirel.sleeptimer.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivirel.am3.Am3Facade;
import com.brivirel.am3.EventListenerAdapter;
import com.brivirel.am3.model.SpotType;
import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.ads.StopPolicy;
import com.brivirel.sleeptimer.activity.HelpActivity;
import com.brivirel.sleeptimer.activity.MainActivity;
import com.brivirel.sleeptimer.activity.NightStandActivity;
import com.brivirel.sleeptimer.analytics.Analytics;
import com.brivirel.sleeptimer.data.Playlist;
import com.brivirel.sleeptimer.holders.AppConfigDownloadedEvent;
import com.brivirel.sleeptimer.manager.AudioMixer;
import com.brivirel.sleeptimer.manager.PlaybackController;
import com.brivirel.sleeptimer.manager.PlaybackService;
import com.brivirel.sleeptimer.manager.SleepTimerController;
import com.brivirel.sleeptimer.ui.CheckableImageButton;
import com.brivirel.sleeptimer.ui.SlidingTabLayout;
import com.brivirel.sleeptimer.ui.picker.MinutePickerComposite;
import com.brivirel.sleeptimer.util.AppPreferences;
import com.brivirel.sleeptimer.util.FragmentUtils;
import com.brivirel.sleeptimer.util.StoreUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseToolbarFragment implements ViewPager.OnPageChangeListener, SleepTimerController.Listener, AudioMixer.PlayerListener {
    /**
     * This field is static, so it outlives a recreated fragment. It starts at 1 to match the
     * player page the pager opens on, and onPageSelected uses it to ignore reselection of the same
     * page.
     */
    private static int lastSelectedPage = 1;
    /**
     * Set when onFavoriteClick is about to move the pager to favorites. onPageSelected reads it
     * and then clears it.
     */
    private boolean ignoreTabSwitch = false;

    @Bind(R.id.tabs)
    SlidingTabLayout tabLayout;
    @Bind(R.id.pager)
    ViewPager viewPager;
    @Bind(R.id.appbar)
    AppBarLayout appBarLayout;
    @Bind(R.id.timerArea)
    LinearLayout timerArea;
    @Bind(R.id.vpPicker)
    MinutePickerComposite vpPicker;
    @Bind(R.id.fab)
    FloatingActionButton fab;
    @Bind(R.id.btnFavorite)
    CheckableImageButton favoriteBtn;
    @Bind(R.id.btnPlayPause)
    CheckableImageButton playPauseBtn;
    @Bind(R.id.dim)
    RelativeLayout dim;
    @Bind(R.id.viewPlayerOverlay)
    View playerOverlayView;

    /**
     * Becomes true once the timer button is pressed and is restored from saved state. Nothing in
     * this class sets it back to false, so after the first press, downloaded config never
     * overwrites the picker minutes again.
     */
    private boolean timerPickerOpened;
    /**
     * True from showTimerArea until hideTimerArea. Its value is pushed to the player page and
     * exposed through isTimerAreaOpen.
     */
    private boolean timerAreaOpen;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to happen before any @Bind field is used below.
        ButterKnife.bind(this, view);

        if (savedInstanceState != null) {
            timerPickerOpened = savedInstanceState.getBoolean("is_timer_picker_opened");
        }

        // A limit of 2 with three pages keeps all pages alive. That lets findFragmentByTag locate
        // the favorites and player pages later.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager()));

        tabLayout.setDistributeEvenly(true);
        // Each tab gets the icon of its page
        tabLayout.setCustomTabView(R.layout.tab, R.id.text, (tabView, position) -> {
            ImageView icon = (ImageView) tabView.findViewById(R.id.icon);
            switch (position) {
                case 0:
                    icon.setImageResource(R.drawable.ic_tab_favorite);
                    break;

                case 1:
                    icon.setImageResource(R.drawable.ic_tab_player);
                    break;

                case 2:
                    icon.setImageResource(R.drawable.ic_tab_store);
                    break;
            }
        });
        tabLayout.setViewPager(viewPager);
        Resources res = getResources();
        // The colors are given in page order: favorites, player, store.
        tabLayout.setSelectedIndicatorColors(
            ResourcesCompat.getColor(res, R.color.tab_favorite, null)
                , ResourcesCompat.getColor(res, R.color.tab_player, null)
                , ResourcesCompat.getColor(res, R.color.tab_store, null));

        // Opens on the player page, which matches the initial value of lastSelectedPage.
        viewPager.setCurrentItem(1);

        // Passing null makes updateFavoriteState read the current timer itself.
        updateFavoriteState(null);

        updatePlayPauseState();

        // Both listeners are removed again in onDestroyView, before the views are unbound.
        SleepTimerController.getInstance().addListener(this);
        PlaybackService.getInstance().addListener(this);
    }

    @Override public void onResume() {
        super.onResume();
        // Scroll callbacks are not received while the page listener is detached, so the overlay is
        // re-placed from the current page.
        updateOverlayPosition();
        viewPager.addOnPageChangeListener(this);
    }

    @Override public void onPause() {
        viewPager.removeOnPageChangeListener(this);
        updateOverlayPosition();
        super.onPause();
    }

    /**
     * Keeps the overlay aligned with the player page. For a width of 1080 px, the overlay sits at
     * +1080 on page 0, at 0 on page 1 and at -1080 on page 2.
     */
    private void updateOverlayPosition() {
        final int currentItem = viewPager.getCurrentItem();
        if (currentItem == 0) {
            playerOverlayView.setTranslationX(playerOverlayView.getWidth());
        } else if (currentItem == 1) {
            playerOverlayView.setTranslationX(0f);
        } else if (currentItem == 2) {
            playerOverlayView.setTranslationX(-playerOverlayView.getWidth());
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        SleepTimerController.getInstance().removeListener(this);
        PlaybackService.getInstance().removeListener(this);
        ButterKnife.unbind(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribes onAppConfigDownloaded only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public FloatingActionButton getFab() {
        return fab;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public boolean isTimerAreaOpen() {
        return timerAreaOpen;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving this flag keeps a user-chosen picker value from being replaced by config updates
        // after recreation.
        outState.putBoolean("is_timer_picker_opened", timerPickerOpened);
    }

    @OnClick(R.id.dim)
    public void onDimClick() {
        hideTimerArea(timerArea);
    }

    @OnClick(R.id.btnTimer)
    public void onTimerClick() {
        timerPickerOpened = true;
        // Toggles the area: it opens when not visible and closes otherwise. Either way the picker
        // is marked as opened.
        if (timerArea.getVisibility() != View.VISIBLE) {
            showTimerArea(timerArea);
        } else if (timerArea.getVisibility() == View.VISIBLE) {
            hideTimerArea(timerArea);
        }
    }

    @OnClick(R.id.btnPlayPause)
    public void onPlayPauseClick() {
        // The checked state is the one set by updatePlayPauseState. When checked, a click pauses
        // playback; otherwise it starts playback.
        if (playPauseBtn.isChecked()) {
            PlaybackService.getInstance().pause();
        } else {
            PlaybackService.getInstance().start();
        }
    }

    @OnClick(R.id.btnFavorite)
    public void onFavoriteClick() {
        // No null check is done here. updateFavoriteState enables this button only when a current
        // timer with sounds exists.
        Playlist currentTimer = SleepTimerController.getInstance().getCurrentTimer();

        boolean isFavorite = currentTimer.isFavorite();

        // The value passed is the inverse of the timer's current favorite flag.
        SleepTimerController.getInstance().setTimerActive(!isFavorite);

        // Only adding a favorite is tracked and logged; un-favoriting just updates the controller.
        if (!isFavorite) {
            // Only the switch to the favorites page below is left untracked.
            ignoreTabSwitch = viewPager.getCurrentItem() != 0;
            // ON_ADD_FAVORITES is tracked only from the onSpotSkipped callback, not on every click.
            Am3Facade.trackCustomEvent("RRFavorites", new EventListenerAdapter() {
                @Override
                public void onSpotSkipped(SpotType spotType, String analyticsTag) {
                    super.onSpotSkipped(spotType, analyticsTag);
                    ((MainActivity) getActivity()).getAdEvents().tryShow(StopPolicy.ON_ADD_FAVORITES);
                }
            });

            Analytics.logFavoriteAdded(currentTimer);
        }

        // The switch is posted to the pager's queue so it runs after this click handler returns.
        // It then collapses the app bar, selects page 0 and scrolls the favorites list to the
        // newest entry.
        if (!isFavorite && viewPager.getCurrentItem() != 0) {
            viewPager.post(() -> {
                appBarLayout.setExpanded(false);
                viewPager.setCurrentItem(0);
                final Fragment f = getChildFragmentManager().findFragmentByTag(getPagerFragmentTag(0));
                if (f != null && f instanceof FavoritesFragment) {
                    ((FavoritesFragment) f).scrollToLatest();
                }
            });
        }
    }

    @OnClick(R.id.btnPickerDone)
    public void onTimerDoneClick() {
        hideTimerArea(timerArea);
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppConfigDownloaded(AppConfigDownloadedEvent event) {
        if (event.updated) {
            updatePickerMinutes();
        }
    }

    /**
     * Applies the stored default timer to the picker, but only if the user has never opened the
     * picker.
     */
    private void updatePickerMinutes() {
        if (!timerPickerOpened) {
            int minutes = AppPreferences.getInstance().getDefaultTimer();
            vpPicker.setMinutes(minutes);
        }
    }

    @OnClick(R.id.fab)
    public void onFabClick() {
        startActivity(new Intent(getActivity(), NightStandActivity.class));
    }

    @Override public void onMixerStateChanged(boolean isReady) {
    }

    /**
     * Only the play/pause button depends on player state, so the mixer callback above has nothing
     * to do.
     */
    @Override public void onPlayerStateChanged(String track,boolean isReady) {
        updatePlayPauseState();
    }

    @Override
    public void onTimerLoaded(Playlist timerPlaylist) {
        updateFavoriteState(timerPlaylist);
        updatePlayPauseState();
    }

    @Override
    public void onNoTimer() {
        updatePlayPauseState();
        updateFavoriteState(null);
    }

    @Override
    public void onItemAdded(Playlist timerPlaylist, long leftTime) {
        updateFavoriteState(timerPlaylist);
        updatePlayPauseState();
    }

    @Override
    public void onItemRemoved(Playlist timerPlaylist, long tickTime, int tickType) {
        updateFavoriteState(timerPlaylist);
        updatePlayPauseState();
    }

    /**
     * A state change can alter the favorite flag, so only the favorite button is refreshed.
     */
    @Override
    public void onTimerStateChanged(Playlist timerPlaylist) {
        updateFavoriteState(timerPlaylist);
    }

    /**
     * With no current timer, or a timer without sounds, the button is disabled and the volume keys
     * go back to the default stream. Otherwise the checked state and the volume stream both follow
     * PlaybackService.isPaused(): when it returns true, the button is checked and the volume keys
     * control STREAM_MUSIC.
     */
    private void updatePlayPauseState() {
        Playlist playlist = SleepTimerController.getInstance().getCurrentTimer();
        if (playlist == null || playlist.getSounds().isEmpty()) {
            playPauseBtn.setEnabled(false);
            getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        } else {
            playPauseBtn.setEnabled(true);
            final boolean isPlaying = PlaybackService.getInstance().isPaused();
            playPauseBtn.setChecked(isPlaying);
            if (isPlaying) {
                getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            } else {
                getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
            }
        }
    }

    /**
     * A null argument falls back to the controller's current timer, so callers without a playlist
     * can still refresh the button.
     */
    private void updateFavoriteState(Playlist playlist) {
        if (playlist == null) {
            playlist = SleepTimerController.getInstance().getCurrentTimer();
        }

        if (playlist == null || playlist.getSounds().isEmpty()) {
            favoriteBtn.setEnabled(false);
        } else {
            favoriteBtn.setEnabled(true);
            favoriteBtn.setChecked(playlist.isFavorite());
        }
    }

    /**
     * Always selects the player page. A status of 0 does nothing more, a positive status expands
     * the player, and a negative one, such as -1, collapses both the app bar and the player.
     */
    public void openPlayerPage(int status) {
        viewPager.setCurrentItem(1);
        if (status != 0) {
            final Fragment f = getChildFragmentManager().findFragmentByTag(getPagerFragmentTag(1));
            if (f != null && f instanceof PlayerFragment) {
                final PlayerFragment fragment = (PlayerFragment) f;
                if (status > 0) {
                    fragment.expand();
                } else {
                    appBarLayout.setExpanded(false);
                    fragment.collapse();
                }
            }
        }
    }

    public void showStoreTab() {
        viewPager.setCurrentItem(2);
    }

    /**
     * Builds the tag FragmentPagerAdapter gives its pages. For a pager id of 42 and position 1,
     * the tag is "android:switcher:42:1".
     */
    private String getPagerFragmentTag(int position) {
        return "android:switcher:" + viewPager.getId() + ":" + position;
    }

    /**
     * Tells the player page whether the timer area is open, if that page currently exists.
     */
    private void updatePlayerTimerState() {
        final Fragment f = getChildFragmentManager().findFragmentByTag(getPagerFragmentTag(1));
        if (f != null && f instanceof PlayerFragment) {
            final PlayerFragment fragment = (PlayerFragment) f;
            fragment.setTimerAreaOpen(timerAreaOpen);
        }
    }

    /**
     * Measures the full height first, then starts the view at 1 px so it grows from almost
     * nothing. On the last frame the height is set back to WRAP_CONTENT, so later content changes
     * still resize the area.
     */
    public void showTimerArea(final View view) {

        if (view != null) {

            timerAreaOpen = true;

            dim.setVisibility(View.VISIBLE);

            view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int height = view.getMeasuredHeight();

            view.getLayoutParams().height = 1;
            view.setVisibility(View.VISIBLE);

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(height * interpolatedTime);
                    view.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            // The duration is the height in dp, taken as milliseconds, which gives about 1 dp per
            // ms. For example, 300 px at density 2 gives 150 ms.
            a.setDuration((int) (height / view.getContext().getResources().getDisplayMetrics().density));
            view.startAnimation(a);

            // The picker minutes are refreshed each time the area opens, and the player page is
            // told the area is now open.
            vpPicker.refreshMinutes();

            updatePlayerTimerState();
        }
    }

    /**
     * Shrinks the area from its last measured height and hides it on the final frame. This method
     * is called from the dim backdrop, the done button and any pager scroll-state change.
     */
    public void hideTimerArea(final View view) {

        if (view != null) {

            final int height = view.getMeasuredHeight();

            Animation a = new Animation()
            {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime == 1) {
                        view.setVisibility(View.GONE);
                    } else {
                        // Example: a height of 300 px at interpolated time 0.25 gives 300 - 75 =
                        // 225 px.
                        view.getLayoutParams().height = height - (int)(height * interpolatedTime);
                        view.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            // Collapse speed of 1dp/ms
            a.setDuration((int)(height / view.getContext().getResources().getDisplayMetrics().density));
            view.startAnimation(a);

            // The dim and the open flag are cleared right away, not when the animation ends.
            dim.setVisibility(View.GONE);
            timerAreaOpen = false;
            updatePlayerTimerState();

            ((MainActivity) getActivity()).getAdEvents().tryShow(StopPolicy.ON_TIMER_SET);

            // Every close stores the picker value as the default timer, which updatePickerMinutes
            // later reads.
            AppPreferences.getInstance().setDefaultTimer(vpPicker.getCurrentMinutes().totalMinutes);
            Analytics.logTimerSet(vpPicker.getCurrentMinutes().toString());
        }
    }

    /**
     * position is the page on the left of the swipe, and offsetPixels grows as that page moves
     * away. With a width of 1080 and halfway from page 0 to page 1, the translation is 1080 - 540
     * = 540; halfway from page 1 to page 2, it is -540.
     */
    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position == 0) {
            playerOverlayView.setTranslationX(playerOverlayView.getWidth() - positionOffsetPixels);
        } else if (position == 1) {
            playerOverlayView.setTranslationX(-positionOffsetPixels);
        } else if (position == 2) {
            playerOverlayView.setTranslationX(-playerOverlayView.getWidth());
        }
    }

    @Override public void onPageSelected(int position) {
        // Every page selection stops the PlaybackController.
        PlaybackController.getInstance().stop();

        // Ad events fire only for a real change of page that onFavoriteClick did not cause.
        if (!ignoreTabSwitch && lastSelectedPage != position) {
            //track Analitycs event for Tab selection, not the same as before
            ((MainActivity) getActivity()).getAdEvents().tryShow(StopPolicy.ON_TAB_SWITCH);
        }
        ignoreTabSwitch = false;
        lastSelectedPage = position;
    }

    /**
     * Any scroll-state change (drag, settle or idle) closes an open timer area.
     */
    @Override public void onPageScrollStateChanged(int state) {
        if (timerArea != null && timerArea.getVisibility() == View.VISIBLE) {
            hideTimerArea(timerArea);
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        //hack if the category fragment is open
        CategoryExpandedFragment fragment = (CategoryExpandedFragment) getFragmentManager().findFragmentById(R.id.containerOver);
        // A visible CategoryExpandedFragment in containerOver is popped before the menu action
        // runs, so the new screen does not open on top of it.
        if (fragment != null && fragment.isVisible()) {
            FragmentUtils.popBackStack(getActivity().getSupportFragmentManager());
        }

        if (item.getItemId() == R.id.action_settings) {
            FragmentUtils.addFragment(getActivity().getSupportFragmentManager(), new SettingsFragment(), true);
        } else if (item.getItemId() == R.id.action_help) {
            startActivity(new Intent(getActivity(), HelpActivity.class));
        } else if (item.getItemId() == R.id.action_rate_app) {
            StoreUtils.openStore();
        }
        return super.onOptionsItemSelected(item);
    }

    //Main pager adapter
    public class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * Creates the three pages in this order: favorites (0), player (1), store (2). The tab
         * icons, indicator colors, overlay positions and page lookups all depend on this order.
         */
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment f = null;
            switch (i) {
                case 0:
                    f = new FavoritesFragment();
                    break;

                case 1:
                    f = new PlayerFragment();
                    break;

                case 2:
                    f = new StoreFragment();
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            // This count must stay in step with the cases in getItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int res = 0;
            switch (position) {
                case 0:
                    res = R.string.tab_playlists;
                    break;

                case 1:
                    res = R.string.tab_player;
                    break;

                case 2:
                    res = R.string.tab_library;
                    break;

            }
            // The title strings follow the same page order as getItem.
            return getString(res);
        }
    }
}
