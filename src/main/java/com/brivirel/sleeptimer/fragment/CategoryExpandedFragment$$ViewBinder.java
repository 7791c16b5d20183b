/*
 * Finds the required recyclerView id under the source and stores it in the fragment's field.
 * unbind nulls that field so the fragment no longer references the view once it is unbound.
 */
package com.brivirel.sleeptimer.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.brivirel.relaxing.sounds.sleep.timer.R;

public class CategoryExpandedFragment$$ViewBinder<T extends CategoryExpandedFragment> implements ButterKnife.ViewBinder<T> {
    public CategoryExpandedFragment$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.recyclerView = (RecyclerView)((RecyclerView)finder.castView((View)finder.findRequiredView(source, R.id.recyclerView, "field \'recyclerView\'"), R.id.recyclerView, "field \'recyclerView\'"));
    }

    @Override
    public void unbind(T target) {
        target.recyclerView = null;
    }
}
