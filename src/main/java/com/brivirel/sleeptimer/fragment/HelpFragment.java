/*
 * Help screen with an up arrow that closes the whole host activity. It reports its start, stop and
 * destroy to the shared AdManager.
 */
package com.brivirel.sleeptimer.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.brivirel.ads.advertiser.amvsinter.InterstitialManager;
import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.ads.AdManager;

public class HelpFragment extends BaseToolbarFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onOptionsItemSelected receives the home/up item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // onScreenClosed is sent only while the InterstitialManager auction is not completed; once
        // it completes, destroying the screen skips that report.
        if (!InterstitialManager.getInstance().isAuctionCompleted()) {
            AdManager.getInstance().onScreenClosed();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        AdManager.getInstance().onScreenStarted();
    }

    @Override
    public void onStop() {
        AdManager.getInstance().onScreenStopped();
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getSupportActionBar is dereferenced without a null check, so the activity must already
        // have an action bar here, such as the toolbar installed in
        // BaseToolbarFragment.onViewCreated.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Replaces the app-name title from BaseToolbarFragment, because getTitleResId is not
        // overridden here.
        activity.getSupportActionBar().setTitle(R.string.title_help);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the up arrow enabled above; it finishes the activity instead of popping a
        // fragment.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
