/*
 * RecyclerView adapter that forwards view creation, binding, count, view types and ids to a
 * wrapped adapter, so subclasses override only what they change. Each observer is registered on
 * both this adapter and the wrapped one. That way change notifications sent by the wrapped adapter
 * reach the RecyclerView directly.
 */
package com.brivirel.sleeptimer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Hands every call on to the wrapped adapter; subclasses change what they need.
 */
public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped;

    @SuppressWarnings("unchecked")
    public WrapperAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> wrapped) {
        // The unchecked cast lets one field hold an adapter of any holder type; holders reach it
        // only from its own onCreateViewHolder, so their type always matches.
        this.wrapped = (RecyclerView.Adapter<RecyclerView.ViewHolder>) wrapped;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        wrapped.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Registering on super too keeps this adapter's own notify calls working; the observer
        // then hears from both adapters.
        super.registerAdapterDataObserver(observer);
        wrapped.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Mirrors registration, so the wrapped adapter also lets go of the observer when the
        // RecyclerView detaches.
        super.unregisterAdapterDataObserver(observer);
        wrapped.unregisterAdapterDataObserver(observer);
    }
}
