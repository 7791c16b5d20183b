/*
 * Shows an image creative in a non-cancelable dialog and passes taps on it to MessageActivity.
 * onCreateDialog inflates the layout and starts the image load. The load listener then enables the
 * close button and the image's click handling, or closes the session if loading fails. Taps on the
 * image run the creative's URL action, and taps on the close button or background run its other
 * action, if there is one.
 */
package com.brivirel.am3.ui;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.brivirel.am3.core.ImageAdLoader;
import com.brivirel.am3.model.action.Action;
import com.brivirel.am3.model.creative.Creative;
import com.brivirel.am3.model.creative.GraphicCreative;
import com.brivirel.am3.util.PathKey;
import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class GraphicMessageDialog
	extends BaseMessageDialog 
	implements View.OnClickListener
{


	private View rootView;
	private ImageView creativeView;
	private ImageButton closeButton;

	
	@Override
	protected Creative getMessage() {
		// Goes through getGraphicCreative, which calls the base getMessage directly, so this
		// override does not call itself.
		return getGraphicCreative();
	}
	
	@Override
	public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder;
		// With nothing to show, the fragment stops acting as a dialog and dismisses itself, and no
		// dialog is built.
		if (getGraphicCreative() == null) {
			setShowsDialog(false);
			dismiss();
			builder = null;
		}
		else {
			setCancelable(false);
	        builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AM3G_GraphicDialog);
			builder.setView(createView());
		}
		
		return (builder != null) ? builder.create() : null;
    }

	private View createView() {
		View root = View.inflate(getActivity(), R.layout.am3g_fragment_graphic_message, null);
		
		closeButton = (ImageButton) root.findViewById(R.id.closeBtn);
		closeButton.setOnClickListener(this);

		creativeView = (ImageView) root.findViewById(R.id.creative);

		rootView = root.findViewById(R.id.root);
		rootView.setOnClickListener(this);

		loadImage(creativeView);

		return root;
	}

	
	protected GraphicCreative getGraphicCreative() {
		// The cast throws ClassCastException if the session's creative is not graphic;
		// MessageActivity creates this dialog only for the Graphic type.
		return (GraphicCreative) super.getMessage();
	}

	
	@Override
	public void onClick(View v) {
		MessageActivity activity = (MessageActivity) getActivity();
		int id = v.getId();
		if (id == R.id.creative) {
			activity.handleAction(getGraphicCreative().getUrlAction());
		}
		else if (id == R.id.closeBtn || id == R.id.root) {
			Action action = getGraphicCreative().getAction();
			if (action != null) {
				activity.handleAction(action);
			}
		}
	}
	

	private void loadImage(ImageView view) {
		ImageAdLoader.loadImage(view, getGraphicCreative(), getMessageState().getOrientation(), new RequestListener<PathKey, GlideDrawable>() {
			@Override
			public boolean onException(Exception e, PathKey model, Target<GlideDrawable> target, boolean isFirstResource) {
				MessageActivity activity = (MessageActivity) getActivity();
				if (activity != null) {
					activity.closeSession();
				}
				return false;
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource, PathKey model, Target<GlideDrawable> target,
					boolean isFromMemoryCache, boolean isFirstResource) {
				// The close button becomes visible only after the image is ready and only when
				// there is an action for it to run. The image gets its click listener only at this
				// point, so taps on it before loading finishes do nothing.
				if (getGraphicCreative().getAction() != null) {
					closeButton.setVisibility(View.VISIBLE);
				}
				creativeView.setOnClickListener(GraphicMessageDialog.this);

	            return false;
			}
		});
	}

}
