/*
 * Base for fragments whose layout may hold an R.id.toolbar view: once the view exists, it titles
 * that toolbar and installs it as the host AppCompatActivity's support action bar.
 */
package com.brivirel.sleeptimer.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.brivirel.relaxing.sounds.sleep.timer.R;

public abstract class BaseToolbarFragment extends LifecycleLogFragment {

  private Toolbar toolbar;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    if (toolbar != null) {
      toolbar.setTitle(getTitleResId());
      ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }
  }

  /**
   * Subclasses override this to change the toolbar title; the default is the app name, and a
   * layout without a toolbar skips titling entirely.
   */
  protected int getTitleResId() {
    return R.string.app_name;
  }
}
