/*
 * Base for RecyclerView rows with a checked state: the constructor routes clicks on the whole item
 * view to this holder, which passes itself to the Listener set through setListener, or drops the
 * click when none is set.
 */
package com.brivirel.sleeptimer.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class CheckableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Listener listener;

    public CheckableViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(this);
        }
    }

    public abstract void setChecked(boolean checked);

    public interface Listener {
        void onItemClick(CheckableViewHolder viewHolder);
    }
}
