/*
 * Entry screen that loads the sleep timer, adds the main fragment and runs the location-permission
 * flow. Each onStart runs startupFlow, which either refreshes weather and posts
 * LocationPermissionGrantedEvent, turns weather off, or launches the pre-permission screen. The
 * system permission result (code 100) and the pre-permission result (code 101) both end in
 * handleLocationPermission. A RewardedManager created at the end of onCreate receives every later
 * lifecycle callback. The static PermissionUtils.permissionRequested flag tells a user asked
 * during this process apart from one who denied the permission elsewhere.
 */
package com.brivirel.sleeptimer.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.ads.AdManager;
import com.brivirel.sleeptimer.ads.RewardedManager;
import com.brivirel.sleeptimer.ads.RewardedManagerImpl;
import com.brivirel.sleeptimer.analytics.Analytics;
import com.brivirel.sleeptimer.data.SoundDownloads;
import com.brivirel.sleeptimer.fragment.MainFragment;
import com.brivirel.sleeptimer.fragment.dialog.PermissionDialogFragment;
import com.brivirel.sleeptimer.holders.LocationPermissionGrantedEvent;
import com.brivirel.sleeptimer.manager.SleepTimerController;
import com.brivirel.sleeptimer.service.ReminderService;
import com.brivirel.sleeptimer.service.ReportStatisticsService;
import com.brivirel.sleeptimer.util.AppPreferences;
import com.brivirel.sleeptimer.util.FragmentUtils;
import com.brivirel.sleeptimer.util.PermissionUtils;
import com.brivirel.sleeptimer.util.SettingsPrefs;
import com.brivirel.sleeptimer.weather.WeatherService;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends AdActivity {

	private RewardedManager rewardedManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call goes through AdActivity.setContentView, so the banner check runs here.
		setContentView(R.layout.activity_main);

		// Paired with the release in onDestroy.
		SleepTimerController.getInstance().load();

		// The intent is handed to Analytics only when it carries a "start_from" extra.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("start_from"))
			Analytics.logAppStart(getIntent());

        // add main fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
		// After recreation the fragment manager already holds the restored fragment, so this check
		// stops a second copy from being added.
		if (fragmentManager.findFragmentById(R.id.container) == null) {
            MainFragment fragment = new MainFragment();
			// The launch extras, which may be null, become the fragment's arguments.
			fragment.setArguments(getIntent().getExtras());
            FragmentUtils.addFragment(fragmentManager, fragment);
		}

		// schedule reminder
        ReminderService.scheduleIfNeeded();

		// limit volume
		limitVolume();

		// reload sounds
		SoundDownloads.reloadSounds();

		// rewarded video
		rewardedManager = new RewardedManagerImpl(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
        rewardedManager.onResume();
	}

	@Override
	protected void onPause() {
        rewardedManager.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
        rewardedManager.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		rewardedManager.onDestroy();
		SleepTimerController.getInstance().release();

		// The statistics service is started on every destroy, including recreations.
		startService(new Intent(App.getInstance(), ReportStatisticsService.class));
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        rewardedManager.onSaveState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home button pops the fragment back stack and still falls through to the
				// superclass handler.
				FragmentUtils.popBackStack(this);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

    private void limitVolume() {
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Caps media volume at half the maximum using integer division. With a maximum of 15 the
        // cap is 7, so a volume of 10 drops to 7 while 7 is left alone. Flags 0 request no volume
        // UI.
        if (volume > maxVolume / 2)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so coming back from settings or the pre-permission screen checks
        // the permission again.
        startupFlow();
        rewardedManager.onStart();
    }

    private void startupFlow() {
        if (PermissionUtils.checkLocationPermission(this)) {
            // update weather if forecast expired
            WeatherService.startIfForecastExpired(this);

            // notify listeners
            EventBus.getDefault().post(new LocationPermissionGrantedEvent());
            hideAd();

        } else if (AppPreferences.getInstance().isLocationPrepermissionShown()) {

            // if user disable location in settings
            if (!PermissionUtils.permissionRequested)
                SettingsPrefs.setWeatherEnabled(false);
            hideAd();

        } else {

            // show pre-permission screen
            showPrePermission();

        }
    }

    public void requestLocationPermission() {
        PermissionUtils.permissionRequested = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
            // When the system would not show a rationale, the settings dialog appears, and the
            // request below is still made in either case.
            boolean show = shouldShowRequestPermissionRationale(permission);
            if (!show) {
                showPermissionSettingsDialog();
            }
        }

        ActivityCompat.requestPermissions(this,
                new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION },
                100);
    }

    private void showPrePermission() {
        PermissionUtils.permissionRequested = true;
        // Matched in onActivityResult, where any result other than RESULT_OK, such as backing out,
        // counts as a denial.
        startActivityForResult(new Intent(this, PrePermissionActivity.class),
                101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            handleLocationPermission(PermissionUtils.isGrantResult(grantResults));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            runOnUiThread(() -> handleLocationPermission(resultCode == Activity.RESULT_OK));
        }
    }

    final void handleLocationPermission(boolean permissionGranted) {
        // Ads are resumed and an interstitial is requested whatever the answer, and the answer is
        // logged at the end in both branches.
        AdManager.getInstance().resumeAds();
        AdManager.getInstance().showInterstitial();

        if (permissionGranted) {
            // update weather if forecast expired
            WeatherService.startIfForecastExpired(this);

            // notify listeners
            EventBus.getDefault().post(new LocationPermissionGrantedEvent());

        } else {

            SettingsPrefs.setWeatherEnabled(false);
        }

        Analytics.logLocationPermissionAnswered();
    }

    private void showPermissionSettingsDialog() {
        PermissionDialogFragment fragment = new PermissionDialogFragment();
        fragment.setListener(new PermissionDialogFragment.Listener() {
            @Override
            public void onPositiveClick() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI for this app makes the settings action open its own details page.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }

            @Override
            public void onNegativeClick() {
                // do nothing
            }
        });
        // Uses the framework fragment manager, not the support one that holds the main fragment.
        fragment.show(getFragmentManager(), "permissions");
    }

    public RewardedManager getRewardedManager() {
        return rewardedManager;
    }
}
