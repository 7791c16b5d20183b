/*
 * Connects one favorites row to its holder. The four artwork image views, the name text and the
 * more button are looked up as required views and cast to the holder's field types. The more
 * button also gets a click listener that calls the holder's onMoreButtonClick. unbind nulls all
 * six fields but leaves that listener on the button.
 */
package com.brivirel.sleeptimer.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brivirel.relaxing.sounds.sleep.timer.R;

public class FavoritesFragment$FavoritesViewHolder$$ViewBinder<T extends FavoritesFragment.FavoritesViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image1, "field 'image1'");
    target.image1 = finder.castView(view, R.id.image1, "field 'image1'");
    view = finder.findRequiredView(source, R.id.image2, "field 'image2'");
    target.image2 = finder.castView(view, R.id.image2, "field 'image2'");
    view = finder.findRequiredView(source, R.id.image3, "field 'image3'");
    target.image3 = finder.castView(view, R.id.image3, "field 'image3'");
    view = finder.findRequiredView(source, R.id.image4, "field 'image4'");
    target.image4 = finder.castView(view, R.id.image4, "field 'image4'");
    view = finder.findRequiredView(source, R.id.txtName, "field 'name'");
    target.name = finder.castView(view, R.id.txtName, "field 'name'");
    view = finder.findRequiredView(source, R.id.btnMore, "field 'moreBtn' and method 'onMoreButtonClick'");
    target.moreBtn = finder.castView(view, R.id.btnMore, "field 'moreBtn'");
    // The debouncing listener ignores clicks that come in a quick burst, so a fast double tap on
    // the more button does not open two popup menus.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onMoreButtonClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.image1 = null;
    target.image2 = null;
    target.image3 = null;
    target.image4 = null;
    target.name = null;
    target.moreBtn = null;
  }
}
