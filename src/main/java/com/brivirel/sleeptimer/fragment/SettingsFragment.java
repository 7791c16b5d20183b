/*
 * Settings screen built from R.xml.pref. The temperature and wind unit preferences are enabled
 * only while the weather switch is on. Turning that switch on first requires location permission,
 * requested through the host MainActivity. Clicking the tracking-reminder entry opens a reminder
 * picker. Between onStart and onStop it listens on the default EventBus: an updated app config
 * reloads the whole preference screen, and a location-permission grant checks the weather switch.
 */
package com.brivirel.sleeptimer.fragment;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.activity.MainActivity;
import com.brivirel.sleeptimer.fragment.settings.ReminderPickerFragment;
import com.brivirel.sleeptimer.holders.AppConfigDownloadedEvent;
import com.brivirel.sleeptimer.holders.LocationPermissionGrantedEvent;
import com.brivirel.sleeptimer.util.FragmentUtils;
import com.brivirel.sleeptimer.util.PermissionUtils;
import com.brivirel.sleeptimer.util.SettingsPrefs;
import com.brivirel.sleeptimer.view.prefs.base.TrueListPreference;
import com.brivirel.sleeptimer.view.prefs.base.TrueSwitchPreferenceCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        addPreferencesFromResource(R.xml.pref);
        SwitchPreferenceCompat permissionPreference = (SwitchPreferenceCompat) findPreference(getResources().getString(R.string.key_weather_enabled));

        // Returning early only skips the listener; onResume still sets the unit preferences.
        if (permissionPreference == null) return;
        permissionPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // The unit preferences follow the requested value even when the change is refused
            // below.
            boolean newEnabled = (boolean) newValue;
            setWeatherUnitsEnabled(newEnabled);
            if (newEnabled) {
                boolean granted = PermissionUtils.checkLocationPermission(App.getInstance());
                // Assumes the host activity is a MainActivity. If permission is missing, returning
                // false rejects the change and the switch stays off; onPermissionGranted later
                // checks it when the grant event arrives.
                if (!granted) {
                    ((MainActivity) getActivity()).requestLocationPermission();
                    return false;
                }
            }
            return true;
        });
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Preferences are loaded in onCreate
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks for R.id.toolbar inside the view PreferenceFragmentCompat built; without one, the
        // title and up button are left untouched.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitle(R.string.title_settings);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

            // Guarded because getSupportActionBar can still return null after setSupportActionBar.
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads stored values on every resume, so unit enablement and the burn-in switch match
        // SettingsPrefs even if they changed while the screen was paused.
        setWeatherUnitsEnabled(SettingsPrefs.isWeatherEnabled());
        // Used without a null check, so the burn-in key must exist in R.xml.pref.
        TrueSwitchPreferenceCompat burnProtPref = (TrueSwitchPreferenceCompat) findPreference(getResources().getString(R.string.key_burn_in_protection));
        burnProtPref.setChecked(SettingsPrefs.isBurnInProtectionEnabled());
    }

    /**
     * Both unit preferences must exist in the current screen, since findPreference results are
     * used unchecked. It is called from the switch listener, onResume and onPermissionGranted.
     */
    private void setWeatherUnitsEnabled(boolean enabled) {
        TrueListPreference tempUnitPref = (TrueListPreference) findPreference(getResources().getString(R.string.key_weather_temp_unit));
        TrueListPreference windUnitPref = (TrueListPreference) findPreference(getResources().getString(R.string.key_weather_wind_unit));
        tempUnitPref.setEnabled(enabled);
        windUnitPref.setEnabled(enabled);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only from onStart to onStop, so events posted while the screen is stopped are
        // not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // On a key match it adds ReminderPickerFragment through FragmentUtils. The click then
        // still continues to the default handling.
        if (SettingsPrefs.getString2(R.string.key_tracking_reminder).equals(preference.getKey())) {
            FragmentUtils.addFragment(getFragmentManager(), new ReminderPickerFragment(), true);
        }
        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Delivered on the main thread, which is needed to rebuild preference views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onAppConfigDownloaded(AppConfigDownloadedEvent event) {
        // A config that did not change leaves the screen untouched.
        if (event.updated) {
            // Clearing before re-inflating keeps R.xml.pref from adding a second copy of every
            // entry.
            getPreferenceScreen().removeAll();
            addPreferencesFromResource(R.xml.pref);
        }
    }

    /**
     * Without a threadMode, EventBus calls this on the posting thread, so the event must be posted
     * from the main thread for the preference to change there.
     */
    @Subscribe
    @Keep
    public void onPermissionGranted(LocationPermissionGrantedEvent event) {
        SwitchPreferenceCompat permission = (SwitchPreferenceCompat) findPreference(getResources().getString(R.string.key_weather_enabled));
        if (permission != null) {
            // setChecked persists the value when the preference is persistent; the unit state is
            // then read back from SettingsPrefs.
            permission.setChecked(true);
            setWeatherUnitsEnabled(SettingsPrefs.isWeatherEnabled());
        }
    }
}
