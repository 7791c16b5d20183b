/*
 * Shows the sounds of one category in a grid under a toolbar that carries the category's display
 * name. onCreate reads the category key from the "category_id" argument and loads the category
 * from realm. onViewCreated then binds the views, builds the adapter from the category's sounds,
 * and registers with the SleepTimerController and PlaybackController singletons; onDestroyView
 * undoes that registration. Timer callbacks store the new current playlist and redraw every row,
 * while a playback change touches only the row of the affected sound.
 */
package com.brivirel.sleeptimer.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.data.Playlist;
import com.brivirel.sleeptimer.data.Sound;
import com.brivirel.sleeptimer.data.SoundCategory;
import com.brivirel.sleeptimer.data.SoundRepository;
import com.brivirel.sleeptimer.manager.PlaybackController;
import com.brivirel.sleeptimer.manager.SleepTimerController;
import com.brivirel.sleeptimer.ui.GridSpacingItemDecoration;
import com.brivirel.sleeptimer.util.DisplayUtils;
import com.brivirel.sleeptimer.util.FragmentUtils;

public class CategoryExpandedFragment extends BaseStoreFragment implements SleepTimerController.Listener, PlaybackController.Listener {

	@Bind(R.id.recyclerView)
	RecyclerView recyclerView;

	private String categoryId;
	private StoreSoundsAdapter adapter;
	private SoundCategory category;
	private Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		// Without arguments, no category is loaded and the fragment pops the back stack.
		if (b != null) {
			categoryId = b.getString("category_id", null);
			// The key must match a stored SoundCategory, because onViewCreated reads category's
			// name and sounds without a null check.
			category = realm.where(SoundCategory.class).equalTo("key", categoryId).findFirst();
		} else FragmentUtils.popBackStack(getActivity());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item pops this fragment off the back stack, and that includes the home-as-up
		// arrow enabled in onViewCreated.
		FragmentUtils.popBackStack(getActivity().getSupportFragmentManager());
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_expanded_category, container, false);
		return root;
	}

	protected int getTitleResId() {
		return R.string.app_name;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);

		toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle(getTitleResId());
		}

		// This cast requires the host activity to be an AppCompatActivity.
		android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) getActivity();

		activity.setSupportActionBar(toolbar);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// This runs after setSupportActionBar, so the category name replaces the app_name title
		// that was set on the toolbar above.
		activity.getSupportActionBar().setTitle(category.getDisplayName());
		// Takes the current timer's playlist before the adapter is attached. Later changes arrive
		// through the listener callbacks registered at the end of this method.
		setCurrentPlaylist(SleepTimerController.getInstance().getCurrentTimer());

		// The column count comes from DisplayUtils, and the spacing decoration pads each grid cell
		// by the padding_x0_5 dimension.
		recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), DisplayUtils.getColumnCount()));
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new GridSpacingItemDecoration(getActivity(), R.dimen.padding_x0_5));

		adapter = new StoreSoundsAdapter(category.getSounds());
		recyclerView.setAdapter(adapter);

		// Registration comes after the adapter is set, because every timer callback calls
		// adapter.notifyDataSetChanged().
		SleepTimerController.getInstance().addListener(this);
		PlaybackController.getInstance().addListener(this);
	}

	@Override
	public void onDestroyView() {
		// This pairs with the registration in onViewCreated. Without it, the singletons would keep
		// calling into a fragment whose views are gone.
		SleepTimerController.getInstance().removeListener(this);
		PlaybackController.getInstance().removeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onTimerLoaded(Playlist playlist) {
		setCurrentPlaylist(playlist);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onNoTimer() {
		setCurrentPlaylist(null);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Ignored on purpose: rows are redrawn only when the playlist is loaded, cleared, or has an
	 * item added or removed.
	 */
	@Override
	public void onTimerStateChanged(Playlist playlist) {
	}

	@Override
	public void onItemAdded(Playlist playlist, long marker) {
		setCurrentPlaylist(playlist);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemRemoved(Playlist playlist, long currentMarker, int stateFlags) {
		setCurrentPlaylist(playlist);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayingChanged(Sound sound, boolean error) {
		// On an error the row is left as it is.
		if (!error) refreshSoundRow(sound);
	}

	/**
	 * Unchecks the play button of the row showing this sound; a sound outside the category is
	 * ignored.
	 */
	private void refreshSoundRow(Sound sound) {
		// Starts at -1 so the first match gives index 0. The index in the category's sounds, which
		// the adapter lists, is the adapter position.
		int position = -1;
		boolean soundExist = false;

		// position of the sound in the category's list
		for (Sound s : category.getSounds()) {
			position++;
			// Matching is by id, so a different Sound instance with the same id still finds its
			// row.
			if (s.getId().equals(sound.getId())) {
				soundExist = true;
				break;
			}
		}

		if (soundExist) {
			RecyclerView.ViewHolder uncastTemp = recyclerView.findViewHolderForAdapterPosition(position);
			// For example, with sounds [A, B, C] and sound B, position is 1. If row 1 is on
			// screen, its button is unchecked directly. Otherwise notifyItemChanged(1) makes the
			// adapter rebind the row when it is next shown.
			if (uncastTemp != null) {
				StoreSoundViewHolder convertView = (StoreSoundViewHolder) uncastTemp;
				convertView.playPauseBtn.setChecked(false);
			} else adapter.notifyItemChanged(position);
		}
	}
}
