/*
 * Checks the settings screen, the reminder picker, PrePermissionActivity and MainActivity's
 * permission answers by driving them with taps, direct callback calls and EventBus posts under
 * Robolectric. setUp restarts the app and marks the pre-permission screen as already shown, so
 * Screens.start lands on the main screen without opening it. openSettings chooses the toolbar item
 * and reads back the fragment now in the activity's container, and preference finds items by their
 * string-resource keys. Results are read from SettingsPrefs, the shadows' recorded permission
 * requests, services and activities, and the state of the views.
 */
package com.brivirel.sleeptimer.fragment;

import static com.brivirel.sleeptimer.fragment.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.TestApps;
import com.brivirel.sleeptimer.activity.MainActivity;
import com.brivirel.sleeptimer.activity.PrePermissionActivity;
import com.brivirel.sleeptimer.fragment.dialog.PermissionDialogFragment;
import com.brivirel.sleeptimer.fragment.dialog.TimePickerDialogFragment;
import com.brivirel.sleeptimer.fragment.settings.ReminderPickerFragment;
import com.brivirel.sleeptimer.holders.LocationPermissionGrantedEvent;
import com.brivirel.sleeptimer.service.ReminderService;
import com.brivirel.sleeptimer.util.AppPreferences;
import com.brivirel.sleeptimer.util.SettingsPrefs;
import com.brivirel.sleeptimer.view.picker.AlarmTimePicker;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Settings (weather switch, reminder entry), the reminder picker and the location permission
 * screens, driven as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private App app;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        TestApps.restart(app);
        // Without this flag a start without the permission would open the pre-permission screen,
        // as the main screen tests show.
        AppPreferences.getInstance().setLocationPrepermissionShown(true);
    }

    private SettingsFragment openSettings(MainFragment main) {
        Screens.chooseFromMenu(main, R.id.action_settings);
        // Settings takes the container the main fragment was in, so after the choice the
        // container's fragment is the settings screen.
        return (SettingsFragment) main.getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Preference preference(SettingsFragment settings, int key) {
        // Keys are string resources, so the resource id is first turned into the key text.
        return settings.findPreference(settings.getString(key));
    }

    @Test
    public void weatherSwitchAsksForTheLocationPermissionAndFollowsTheGrant() throws Exception {
        MainFragment main = Screens.start();
        SettingsFragment settings = openSettings(main);
        SwitchPreferenceCompat weather = (SwitchPreferenceCompat) preference(settings, R.string.key_weather_enabled);
        assertFalse(weather.isChecked());

        // Tapping the switch without the permission requests coarse location with code 100 and
        // leaves the switch off until the answer comes.
        weather.performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(main.getActivity()).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        assertFalse(weather.isChecked());
        assertTrue(preference(settings, R.string.key_weather_temp_unit).isEnabled());

        // The posted grant turns the switch on before post returns, so it is checked straight
        // away.
        EventBus.getDefault().post(new LocationPermissionGrantedEvent());
        assertTrue(weather.isChecked());

        // Switched off, the units are off too.
        weather.performClick();
        assertFalse(weather.isChecked());
        assertFalse(preference(settings, R.string.key_weather_wind_unit).isEnabled());
    }

    @Test
    public void reminderPickerSavesTheDaysAndTheTimeAndRefreshesTheReminder() throws Exception {
        MainFragment main = Screens.start();
        SettingsFragment settings = openSettings(main);
        // Calls the tree-click handler directly, as a tap on the reminder entry would; the idle
        // lets the picker fragment take the container.
        settings.onPreferenceTreeClick(preference(settings, R.string.key_tracking_reminder));
        ShadowLooper.idleMainLooper();
        MainActivity activity = (MainActivity) main.getActivity();
        ReminderPickerFragment picker = (ReminderPickerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The default reminder time shows as 10 PM.
        assertEquals("10", picker.mHourView.getText().toString());
        assertEquals(app.getString(R.string.pm), picker.mAmPmView.getText().toString());

        // The first day of the list off; all seven are on by default.
        RecyclerView days = picker.recyclerView;
        // One tap on row 0 of the day list turns that day off.
        click(Screens.row(days, 0));
        // The time field opens a dialog fragment that the activity's manager holds under the tag
        // time dialog.
        click(picker.getView().findViewById(R.id.time));
        TimePickerDialogFragment timeDialog = (TimePickerDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("time dialog");
        Dialog dialog = timeDialog.getDialog();
        ((AlarmTimePicker) dialog.findViewById(R.id.picker)).setTime(6 * 60 + 45);
        // The picker takes minutes after midnight: 6 * 60 + 45 = 405, which the positive button
        // saves unchanged and the minute view shows as 45.
        click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(6 * 60 + 45, SettingsPrefs.getReminderTime());
        assertEquals("45", picker.mMinuteView.getText().toString());

        // Cleared so the next service start read below is the one caused by leaving the picker.
        shadowOf(app).clearStartedServices();
        // Leaving the picker by the back stack saves the days and starts the reminder refresh.
        activity.getSupportFragmentManager().popBackStack();
        ShadowLooper.idleMainLooper();

        // Seven days on by default with one turned off leaves six.
        assertEquals(6, SettingsPrefs.getReminderWeekDays().countEnabled());
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(ReminderService.class.getName(), refresh.getComponent().getClassName());
        assertEquals("refresh", refresh.getAction());
    }

    @Test
    public void prePermissionScreenAsksOnOkIgnoresBackAndAnswersTheGrant() {
        // Built on its own, outside MainActivity.
        PrePermissionActivity screen = Robolectric.buildActivity(PrePermissionActivity.class).setup().get();
        assertTrue(screen.text1.getText().toString().contains(app.getString(R.string.app_name)));

        // Back is ignored and the screen stays open.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        // OK requests coarse location; a grant answered with code 100 finishes the screen with
        // RESULT_OK.
        click(screen.findViewById(R.id.okBtn));
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void theMainScreenFollowsThePermissionAnswerAndOffersSettingsWhenAskingIsOff() throws Exception {
        // Started without the permission; the flag from setUp keeps the main screen in front.
        MainActivity activity = (MainActivity) Screens.start().getActivity();
        MainScreenTest.GrantedEvents subscriber = new MainScreenTest.GrantedEvents();
        EventBus.getDefault().register(subscriber);
        try {
            // Denied: weather off.
            SettingsPrefs.setWeatherEnabled(true);
            // A denial answered to MainActivity switches weather off and posts no grant event.
            activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    new int[]{PackageManager.PERMISSION_DENIED});
            assertFalse(SettingsPrefs.isWeatherEnabled());
            assertTrue(subscriber.received.isEmpty());

            // Granted through the pre-permission screen: listeners hear of it.
            activity.onActivityResult(101, Activity.RESULT_OK, null);
            // The event from the pre-permission result is counted only after the main looper has
            // run.
            ShadowLooper.idleMainLooper();
            assertEquals(1, subscriber.received.size());
        } finally {
            // Unregistered before the dialog part, so it collects nothing after this block.
            EventBus.getDefault().unregister(subscriber);
        }

        // "Don't ask again": the dialog leads to the app's system settings page.
        activity.requestLocationPermission();
        ShadowLooper.idleMainLooper();
        PermissionDialogFragment dialog = (PermissionDialogFragment) activity.getFragmentManager().findFragmentByTag("permissions");
        // Its positive button opens the application details settings page for this package.
        click(dialog.getView().findViewById(R.id.positive_btn));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }
}
