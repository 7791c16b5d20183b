/*
 * Shared helpers that launch MainActivity, reach its pages, rows and menu items, and tap views, so
 * each screen test reads as a user's steps. start and startWithLocation return only after the
 * current mix exists and the favourite button is enabled. click and chooseFromMenu idle the main
 * looper afterwards, so posted work has run before the caller asserts. row forces a layout so a
 * view holder exists for the requested position.
 */
package com.brivirel.sleeptimer.fragment;

import static com.brivirel.sleeptimer.TestApps.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.activity.MainActivity;
import com.brivirel.sleeptimer.manager.SleepTimerController;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers that drive the main screen as a user does.
 */
final class Screens {

    /** Launches MainActivity and waits for the current mix to show. */
    static MainFragment start() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so its fragment is attached
        // before the lookup below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> SleepTimerController.getInstance().getCurrentTimer() != null);
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The favourite button's enabled state is taken as the sign that the main screen has bound
        // the mix.
        waitFor(() -> main.favoriteBtn.isEnabled());
        return main;
    }

    static MainFragment startWithLocation(Application app) throws InterruptedException {
        // Granted on the application's shadow before launch, so the activity finds the permission
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        return start();
    }

    /** Chooses an item of the activity's options menu in the toolbar, as a user taps it. */
    static void chooseFromMenu(MainFragment main, int itemId) {
        // Idling first lets any pending menu work finish before the item is looked up.
        ShadowLooper.idleMainLooper();
        // Fails with a message rather than a null pointer when the activity has no support action
        // bar.
        if (((AppCompatActivity) main.getActivity()).getSupportActionBar() == null) {
            throw new AssertionError("no action bar");
        }
        Menu menu = ((Toolbar) main.getView().findViewById(R.id.toolbar)).getMenu();
        if (menu.findItem(itemId) == null) {
            throw new AssertionError("no menu item " + itemId + " in " + menu.size());
        }
        menu.performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    static <T> T page(MainFragment main, int position, Class<T> type) {
        // FragmentPagerAdapter tags its pages android:switcher: plus the pager id plus the
        // position; a page not yet created gives null, and a page of another type makes the cast
        // throw.
        return type.cast(main.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + main.viewPager.getId() + ":" + position));
    }

    /** The row at a position, scrolled into a laid-out list. */
    static View row(RecyclerView list, int position) {
        // A RecyclerView has no view holders until it is measured and laid out; scrolling first
        // and laying out a fixed 1080 by 4000 area makes the holder for the position exist.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Returns null for the holder if the position is still not laid out, and the call then
        // throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap; the next one comes after the main looper has run, as a user's would. */
    static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first collection of every TextView's text under the view, in child order; a view that
     * is neither a TextView nor a ViewGroup adds nothing.
     */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(texts(group.getChildAt(i)));
            }
        }
        return found;
    }
}
