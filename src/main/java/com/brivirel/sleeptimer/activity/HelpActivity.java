/*
 * Shows the help layout; it extends BaseActivity rather than AdActivity, so no ad handling is
 * attached.
 */
package com.brivirel.sleeptimer.activity;

import android.os.Bundle;

import com.brivirel.relaxing.sounds.sleep.timer.R;

public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

}
