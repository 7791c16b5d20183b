/*
 * Connects a NightStandActivity to its layout. bind looks up each required view under the source
 * by resource id, casts it to the type of the target's field and stores it there, and attaches
 * click listeners that call the activity's toggle and close handlers. unbind undoes only the field
 * assignments, setting every bound field back to null, so the activity has to cope with null views
 * once it has run.
 */
package com.brivirel.sleeptimer.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brivirel.relaxing.sounds.sleep.timer.R;

public class NightStandActivity$$ViewBinder<T extends NightStandActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, which throws with the quoted description in its
   * message when the id is absent, so a layout lacking any of these ids stops binding at that
   * view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icPlay, "field 'icPlay'");
    target.icPlay = finder.castView(view, R.id.icPlay, "field 'icPlay'");
    view = finder.findRequiredView(source, R.id.trackTitle, "field 'trackTitle'");
    target.trackTitle = finder.castView(view, R.id.trackTitle, "field 'trackTitle'");
    // The play toggle is both stored in a field and wired to onToggleClick; the debouncing
    // listener collapses rapid repeated taps into a single call, so a double tap toggles at most
    // once.
    view = finder.findRequiredView(source, R.id.btnPlayToggle, "field 'btnPlayToggle' and method 'onToggleClick'");
    target.btnPlayToggle = finder.castView(view, R.id.btnPlayToggle, "field 'btnPlayToggle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onToggleClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btnPlayToggleIco, "field 'btnPlayToggleIco'");
    target.btnPlayToggleIco = finder.castView(view, R.id.btnPlayToggleIco, "field 'btnPlayToggleIco'");
    view = finder.findRequiredView(source, R.id.btnPlayToggleText, "field 'btnPlayToggleText'");
    target.btnPlayToggleText = finder.castView(view, R.id.btnPlayToggleText, "field 'btnPlayToggleText'");
    view = finder.findRequiredView(source, R.id.currTime, "field 'currTime'");
    target.currTime = finder.castView(view, R.id.currTime, "field 'currTime'");
    view = finder.findRequiredView(source, R.id.ampm, "field 'ampm'");
    target.ampm = finder.castView(view, R.id.ampm, "field 'ampm'");
    view = finder.findRequiredView(source, R.id.timeLeft, "field 'timeLeft'");
    target.timeLeft = finder.castView(view, R.id.timeLeft, "field 'timeLeft'");
    view = finder.findRequiredView(source, R.id.headerContainer, "field 'headerContainer'");
    target.headerContainer = finder.castView(view, R.id.headerContainer, "field 'headerContainer'");
    view = finder.findRequiredView(source, R.id.mainContainer, "field 'mainContainer'");
    target.mainContainer = finder.castView(view, R.id.mainContainer, "field 'mainContainer'");
    view = finder.findRequiredView(source, R.id.vpCover, "field 'vpCover'");
    target.vpCover = finder.castView(view, R.id.vpCover, "field 'vpCover'");
    // The close button is looked up only to attach its listener; no field keeps it, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.nsClose, "method 'onCloseClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCloseClick();
      }
    });
  }

  /**
   * Drops the view references but leaves the click listeners set on the views.
   */
  @Override public void unbind(T target) {
    target.icPlay = null;
    target.trackTitle = null;
    target.btnPlayToggle = null;
    target.btnPlayToggleIco = null;
    target.btnPlayToggleText = null;
    target.currTime = null;
    target.ampm = null;
    target.timeLeft = null;
    target.headerContainer = null;
    target.mainContainer = null;
    target.vpCover = null;
  }
}
