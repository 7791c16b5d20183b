/*
 * Base fragment for a checkable RecyclerView list, in either single-selection mode (one position
 * kept in singleSelectedPosition) or multi-selection mode (positions marked in a
 * SparseBooleanArray). A subclass passes its item adapter to setAdapter, which wraps it in
 * SelectionAdapter. That way every created holder reports clicks here, and every bind paints the
 * checked state from the stored selection. Clicks update both the stored selection and the visible
 * holder, then call the onItemTouched and onSelectionChanged hooks. Selection survives recreation
 * as one int or an integer list, read back in onCreate before any view exists.
 */
package com.brivirel.sleeptimer.fragment.settings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.adapter.WrapperAdapter;
import com.brivirel.sleeptimer.fragment.LifecycleLogFragment;
import com.brivirel.sleeptimer.view.DividerDecoration;
import com.brivirel.sleeptimer.view.holder.CheckableViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectionListFragment extends LifecycleLogFragment implements CheckableViewHolder.Listener {

    /**
     * Assigned in onCreateView and null before it. setAdapter and the multi-mode repaint in
     * restoreSelection therefore need the view to exist already.
     */
    public RecyclerView recyclerView;
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * -1 means nothing is selected; setItemChecked and updateItemStates are not called for
     * negative positions.
     */
    private int singleSelectedPosition = -1;
    /**
     * Set only by setAdapter and false until then, so restored state and clicks are treated as
     * multi-selection by default.
     */
    private boolean singleSelectionMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent, which is the case when the state was saved
            // in multi-selection mode.
            singleSelectedPosition = savedInstanceState.getInt("single selection");
            ArrayList<Integer> list = savedInstanceState.getIntegerArrayList("multi selection");
            if (list != null && list.size() > 0) {
                for (Integer i : list) {
                    selectedItems.put(i, true);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses can supply another layout through getLayoutId. It must hold a RecyclerView
        // with id list.
        final View root = inflater.inflate(getLayoutId(), container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerDecoration(getActivity());
        recyclerView.addItemDecoration(itemDecoration);

        return root;
    }

    protected int getLayoutId() {
        return R.layout.fragment_list_with_toolbar;
    }

    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases Butter Knife bindings that subclasses made on this fragment's view.
        ButterKnife.unbind(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the active mode's selection is written. An empty multi selection writes nothing,
        // and onCreate then starts with an empty array.
        if (singleSelectionMode) {
            outState.putInt("single selection", singleSelectedPosition);
        } else if (selectedItems != null && selectedItems.size() > 0) {
            // The cast holds because getSelectedPositions builds an ArrayList.
            outState.putIntegerArrayList("multi selection", (ArrayList<Integer>) getSelectedPositions());
        }
    }

    /**
     * The mode must be set before the list binds, because SelectionAdapter reads it on every bind
     * and onItemClick on every tap.
     */
    protected void setAdapter(RecyclerView.Adapter<? extends CheckableViewHolder> adapter, boolean singleSelectionMode) {
        this.singleSelectionMode = singleSelectionMode;
        recyclerView.setAdapter(new SelectionAdapter(adapter));
    }

    /**
     * Does nothing for null or in single-selection mode. Otherwise it replaces the multi
     * selection, not merging it, and repaints visible rows.
     */
    protected void restoreSelection(List<Integer> positions) {
        if (positions != null && !singleSelectionMode) {
            selectedItems.clear();
            for (int index : positions) {
                selectedItems.put(index, true);
            }
            updateItemStates();
        }
    }

    /**
     * Only true entries count, because unchecking stores false rather than removing the key.
     * Positions come out in ascending order, since SparseBooleanArray keeps its keys sorted.
     */
    protected List<Integer> getSelectedPositions() {
        List<Integer> selectedPositions = new ArrayList<>();

        for (int i = 0; i < selectedItems.size(); ++i) {
            if (selectedItems.valueAt(i)) {
                selectedPositions.add(selectedItems.keyAt(i));
            }
        }
        return selectedPositions;
    }

    @Override
    public void onItemClick(CheckableViewHolder holder) {
        // Example in single mode: with 2 selected, tapping 5 unchecks row 2, checks 5 and reports
        // 5, while tapping 5 again does nothing. In multi mode a tap toggles the row, and
        // onSelectionChanged fires only when the row becomes checked.
        final int position = holder.getAdapterPosition();
        onItemTouched(position);
        if (singleSelectionMode) {
            if (singleSelectedPosition != position) {
                if (singleSelectedPosition >= 0) {
                    // If the old row is off screen there is no holder to update. Its state is
                    // corrected on its next bind from singleSelectedPosition.
                    setItemChecked(singleSelectedPosition, false);
                }
                holder.setChecked(true);
                singleSelectedPosition = position;
                onSelectionChanged(position);
            }
        } else {
            // get returns false for a position never touched, so a row's first tap checks it.
            boolean checked = !selectedItems.get(position);
            holder.setChecked(checked);
            selectedItems.put(position, checked);
            if (checked) {
                onSelectionChanged(position);
            }
        }
    }

    private void updateItemStates() {
        if (singleSelectionMode) {
            if (singleSelectedPosition >= 0) {
                setItemChecked(singleSelectedPosition, true);
            }
        } else {
            // Only rows currently attached are repainted here. Rows off screen get their state in
            // SelectionAdapter.onBindViewHolder.
            for (int i = 0, count = recyclerView.getChildCount(); i < count; i++) {
                View view = recyclerView.getChildAt(i);
                CheckableViewHolder holder = (CheckableViewHolder) recyclerView.getChildViewHolder(view);
                if (holder != null) {
                    boolean checked = selectedItems.get(holder.getAdapterPosition());
                    holder.setChecked(checked);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    protected void onSelectionChanged(int position) {
    }

    /**
     * Hook called on every tap, in both modes, before the selection is changed.
     */
    protected void onItemTouched(int position) {
    }

    private void setItemChecked(int position, boolean checked) {
        if (recyclerView != null) {
            CheckableViewHolder holder = (CheckableViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                holder.setChecked(checked);
            }
        }
    }

    /**
     * WrapperAdapter passes creation and binding to the subclass adapter, and this class adds
     * selection on top. That adapter's holders must be CheckableViewHolder, or the casts here
     * throw.
     */
    private class SelectionAdapter extends WrapperAdapter {

        public SelectionAdapter(RecyclerView.Adapter userAdapter) {
            super(userAdapter);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The checked state is set after the wrapped bind, so the stored selection overrides
            // whatever the item adapter drew.
            super.onBindViewHolder(holder, position);
            CheckableViewHolder pickerHolder = (CheckableViewHolder) holder;
            if (singleSelectionMode) {
                pickerHolder.setChecked(position == singleSelectedPosition);
            } else {
                pickerHolder.setChecked(selectedItems.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CheckableViewHolder holder = (CheckableViewHolder) super.onCreateViewHolder(parent, viewType);
            // Every holder reports clicks to this fragment's onItemClick, which is how taps reach
            // the selection logic.
            holder.setListener(SelectionListFragment.this);
            return holder;
        }
    }
}
