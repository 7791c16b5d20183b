/*
 * Binds the views of one store sound row into the holder's fields and sends clicks on three of
 * them to the holder's handlers. Each id is looked up under the source view through ButterKnife's
 * Finder. bind must run before the holder reads any of these fields. unbind later clears the seven
 * references. Every lookup is required, so a missing id stops binding with an error that names the
 * field.
 */
package com.brivirel.sleeptimer.fragment;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brivirel.sleeptimer.ui.CheckableImageButton;

public class BaseStoreFragment$StoreSoundViewHolder$$ViewBinder<T extends BaseStoreFragment.StoreSoundViewHolder> implements ButterKnife.ViewBinder<T> {
    public BaseStoreFragment$StoreSoundViewHolder$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.image = (ImageView)((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.image, "field \'image\'"), R.id.image, "field \'image\'"));
        target.addedSoundIcon = (ImageView)((ImageView)finder.castView((View)finder.findRequiredView(source, com.brivirel.relaxing.sounds.sleep.timer.R.id.imgAddedSound, "field \'addedSoundIcon\'"), com.brivirel.relaxing.sounds.sleep.timer.R.id.imgAddedSound, "field \'addedSoundIcon\'"));
        // One lookup is used both for the field cast and for the click listener. That is why the
        // description names both the field and the method.
        View view = (View)finder.findRequiredView(source, com.brivirel.relaxing.sounds.sleep.timer.R.id.btnAddSound, "field \'addSoundBtn\' and method \'onAddClicked\'");
        target.addSoundBtn = (ImageButton)((ImageButton)finder.castView(view, com.brivirel.relaxing.sounds.sleep.timer.R.id.btnAddSound, "field \'addSoundBtn\'"));
        // DebouncingOnClickListener filters rapid repeat clicks before it calls doClick, so a
        // double tap does not run onAddClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddClicked(v);
            }
        });
        // The view variable is reused here. The locked-sound image is a plain ImageView, but it
        // still gets a click listener, which leads to onRewardedClicked.
        view = (View)finder.findRequiredView(source, com.brivirel.relaxing.sounds.sleep.timer.R.id.imgLockedSound, "field \'imgLockedSound\' and method \'onRewardedClicked\'");
        target.imgLockedSound = (ImageView)((ImageView)finder.castView(view, com.brivirel.relaxing.sounds.sleep.timer.R.id.imgLockedSound, "field \'imgLockedSound\'"));
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRewardedClicked(v);
            }
        });
        view = (View)finder.findRequiredView(source, com.brivirel.relaxing.sounds.sleep.timer.R.id.btnPlayPause, "field \'playPauseBtn\' and method \'onPlayPauseClicked\'");
        target.playPauseBtn = (CheckableImageButton)((CheckableImageButton)finder.castView(view, com.brivirel.relaxing.sounds.sleep.timer.R.id.btnPlayPause, "field \'playPauseBtn\'"));
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Unlike the other two handlers, onPlayPauseClicked takes no argument, so the
                // clicked view is not passed on.
                target.onPlayPauseClicked();
            }
        });
        target.name = (TextView)((TextView)finder.castView((View)finder.findRequiredView(source, com.brivirel.relaxing.sounds.sleep.timer.R.id.txtName, "field \'name\'"), com.brivirel.relaxing.sounds.sleep.timer.R.id.txtName, "field \'name\'"));
        target.progressDownload = (ProgressBar)((ProgressBar)finder.castView((View)finder.findRequiredView(source, com.brivirel.relaxing.sounds.sleep.timer.R.id.progressDownload, "field \'progressDownload\'"), com.brivirel.relaxing.sounds.sleep.timer.R.id.progressDownload, "field \'progressDownload\'"));
    }

    /**
     * Only the holder's references are dropped. The click listeners that bind set stay on the
     * views themselves.
     */
    @Override
    public void unbind(T target) {
        target.image = null;
        target.addedSoundIcon = null;
        target.addSoundBtn = null;
        target.imgLockedSound = null;
        target.playPauseBtn = null;
        target.name = null;
        target.progressDownload = null;
    }
}
