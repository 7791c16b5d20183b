/*
 * Plays a linear video ad as an Android view, together with the overlays built around it: a
 * spinner, a play button, and, for interstitials, close, skip and countdown views. loadVastAd
 * reads the custom parameters, builds the layout and picks the media URI. playAd then starts
 * playback, a six-second load timeout and a background thread that ticks once per second. That
 * thread reports quartiles and posts countdown and skip updates to the UI thread. One state field
 * (waiting, prepared, playing, closed, error) is shared by the player callbacks, the timeout and
 * the ticker, and decides which listener events fire. handleLoadFailure and endPlayback end every
 * path by notifying the listener and opening the condition that stops the ticker.
 */
package com.syrodex.sdk.vast.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrodex.util.Logger;
import com.syrodex.util.UrlUtils;
import com.syrodex.util.images.ImageAsset;
import com.syrodex.sdk.OrientationHelper;
import com.syrodex.sdk.SkipText;
import com.syrodex.sdk.config.AdConfig;
import com.syrodex.sdk.ui.creative.VastCreativeView;
import com.syrodex.sdk.video.BaseVideoPlayer;
import com.syrodex.sdk.video.player.VideoEventListener;
import com.syrodex.sdk.vast.VastAdData;
import com.syrodex.sdk.vast.VastInfo;
import com.syrodex.sdk.vast.VastMediaSelector;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class VastLinearVideoView extends BaseVideoPlayer implements VastCreativeView, VideoControls.Listener {

	/**
	 * View ids given to the skip and close buttons.
	 */
	private static final int SKIP_BUTTON_ID = 2004;
	private static final int CLOSE_BUTTON_ID = 2003;
	private String logTag = "VASTLinearCreativeView";
	private Uri videoUri;
	private Uri currentUri;
	/**
	 * Milliseconds to seek to on the next start(); start() applies it and resets it to 0, and 0
	 * means no seek.
	 */
	private int pendingSeek;
	private VideoControls controller;
	/**
	 * Maps a playback second to a quartile label; each entry is removed once reported, so every
	 * quartile fires at most once.
	 */
	private SparseArray<String> quartileEvents;
	private final int STATE_WAITING = 0;
	private final int STATE_PREPARED = 1;
	private final int STATE_PLAYING = 2;
	private final int STATE_CLOSED = 3;
	private final int STATE_ERROR = -1;
	/**
	 * Moves to PREPARED in playAd, to PLAYING in onPrepared, and to CLOSED or ERROR on failure or
	 * end. Pause, resume and the start events are gated on it.
	 */
	private int state = STATE_WAITING;
	private ProgressBar progressBar;
	private Thread progressThread;
	private VastCreativeView.Listener creativeViewListener;
	private Handler timeoutHandler;
	private Runnable timeoutRunnable;
	private Runnable progressRunnable;
	/**
	 * Starts closed, so the ticker loop waits up to one second per pass. Opening it ends the loop,
	 * and nothing here closes it again.
	 */
	private ConditionVariable playbackCondition = new ConditionVariable(false);
	private boolean hasValidVideo;
	private TextView countdownText;
	private ImageButton playButton;
	private ImageButton closeButton;
	private Button skipButton;
	private boolean skipEnabled = false;
	/**
	 * Seconds of playback before the skip button is enabled; a custom parameter may override it,
	 * and negatives become 0.
	 */
	private long skipOffset = 3;
	private OrientationHelper orientationManager;
	private AdConfig adConfig;
	private Context context;
	private VastAdData vastAd;
	/**
	 * Valid values are 0 to 2, and anything else falls back to 1; 2 starts the video muted and is
	 * passed to the controls as a flag.
	 */
	private int playbackMode = 1;
	/**
	 * Parsed with Color.parseColor for the backgrounds of the skip button and the countdown.
	 */
	private String overlayColor = "#80000000";
	private DisplayMetrics displayMetrics;

	public VastLinearVideoView(Context context, AttributeSet attributeSet, VastCreativeView.Listener eventListener, AdConfig config) {
		super(context, attributeSet);
		this.creativeViewListener = eventListener;
		hasValidVideo = false;
		adConfig = config;
		pendingSeek = 0;
		quartileEvents = new SparseArray<String>(5);
		orientationManager = new OrientationHelper(context);
		displayMetrics = getResources().getDisplayMetrics();
		this.context = context;
		// A placeholder until loadVastAd receives the real data, so that later null-free calls on
		// vastAd work.
		vastAd = new VastAdData();
	}

	public void setVASTCreativeViewListener(VastCreativeView.Listener vastCreativeViewListener) {
		this.creativeViewListener = vastCreativeViewListener;
	}

	@Override
	public void loadVastAd(VastAdData vastAdData) {
		// A null argument only reports an error; no layout is built and no URI is chosen.
		if (vastAdData == null) {
			if (creativeViewListener != null) {
				creativeViewListener.onVastInfoError("Vast info missing", false);
			}
		}
		else {
			// setVastParams must run before setupPlayer, because setup reads skipEnabled and
			// playbackMode to decide which overlays to add and whether to mute.
			vastAd = vastAdData;
			// check if Vast Control properties set by RFM
			setVastParams(vastAdData.getCustomParams());

			// Set up the view after that come back and start the video
			setupPlayer();

			// get video URI from VAST Response
			VastInfo vastInfo = vastAdData.getVastInfo();
			if (vastInfo != null) {
				// The URI is chosen after the layout exists; if there is no VastInfo, videoUri
				// keeps its earlier value, which starts as null.
				videoUri = VastMediaSelector.selectMediaUri(vastInfo.getLinear(), vastInfo.getMaxBitrate(), vastInfo.getMinBitrate(), getContext());
			}

			// Recomputed in playAd, and read there and in handleLoadFailure to pick the failure
			// message.
			hasValidVideo = (videoUri != null && UrlUtils.isValidUrl(videoUri.toString()));

			// Notify RFM that video prepared
			try {
				// Both branches report onPlayerPrepared whenever a listener is set; any exception
				// thrown by the listener is swallowed.
				if (vastAd.getValid()) {
					if (creativeViewListener != null) {
						creativeViewListener.onPlayerPrepared();
					}
				}
				// tell the listener that the player is prepared
				else if (creativeViewListener != null) {
					creativeViewListener.onPlayerPrepared();
				}
			} catch (Exception e) {
				if (Logger.isVerbose())
					e.printStackTrace();
			}

		}

	}

	/**
	 * Missing or empty maps leave the defaults untouched. Each key is parsed in its own try block,
	 * so a bad value resets only its own setting.
	 */
	private void setVastParams(Map<String, Object> customParams) {
		if (customParams != null && customParams.size() > 0) {
			// skip enabled
			try {

				// The value's toString is compared with "true" ignoring case, so both Boolean.TRUE
				// and the string "TRUE" enable skip.
				if (customParams.containsKey("skipEnabled") && customParams.get("skipEnabled").toString().equalsIgnoreCase(Boolean.TRUE.toString())) {
					skipEnabled = true;
				}
			} catch (Exception ex) {
				skipEnabled = false;
			}

			// skip offset
			try {
				if (customParams.containsKey("skipOffset")) {
					// Example: "5" gives 5 seconds and "-2" gives 0. A non-numeric value throws
					// and also leaves 0, not the default of 3.
					skipOffset = Long.parseLong(customParams.get("skipOffset").toString());
					if (skipOffset < 0) {
						skipOffset = 0;
					}
				}
			} catch (Exception ex) {
				skipOffset = 0;
			}
			
			//playback option
			try{
				if(customParams.containsKey("playback"))
				{
					playbackMode = Integer.parseInt(customParams.get("playback").toString());
					// Example: "2" keeps muted mode, while "7" or a parse failure both fall back
					// to 1.
					if(playbackMode <0 || playbackMode > 2){
						playbackMode = 1; 
					}
				}
			}
			catch(Exception ex)
			{
				playbackMode = 1;
				if (Logger.logInfo()) {
					  Logger.info(logTag, "adRequestStatus",
								"Failed to obtain playback option from RFM response "+ ex.getMessage());
				  }
			}
		}
	}

	/**
	 * Builds a black FrameLayout, swaps it in for this view, and stacks the spinner, play button
	 * and overlays over the video. The context must be an Activity, or the cast throws.
	 */
	private void setupPlayer() {

		Activity parent = (Activity) context;

		FrameLayout videoSurfaceRoot = new FrameLayout(parent);
		videoSurfaceRoot.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		// Captured before this view is moved, because addView below gives this view a new parent.
		ViewGroup originalParent = (ViewGroup) getParent();

		if (originalParent != null) {
			int index = 0;
			// Finds this view's position so the new root takes the same slot and layout params. If
			// this view is not found, index 0 is used.
			for (int i = 0, count = originalParent.getChildCount(); i < count; i++) {
				View child = originalParent.getChildAt(i);
				if (child == this) {
					index = i;
					break;
				}
			}
			videoSurfaceRoot.setId(2001);
			originalParent.addView(videoSurfaceRoot, index, getLayoutParams());
			originalParent.removeView(this);
		}

		videoSurfaceRoot.setBackgroundColor(Color.BLACK);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		FrameLayout.LayoutParams wrapContentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		progressBar = new ProgressBar(parent, null, android.R.attr.progressBarStyle);
		progressBar.setVisibility(GONE);

		playButton = new ImageButton(parent);
		playButton.setBackgroundColor(Color.TRANSPARENT);
		playButton.setImageDrawable(ImageAsset.MEDIA_PLAY_OVERLAY.getDrawable(getContext()));
		// Tapping play hides the button and starts playback; if state is still PREPARED, start()
		// fires the start events.
		playButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playButton.setVisibility(View.GONE);
				VastLinearVideoView.this.start();
			}
		});

		videoSurfaceRoot.addView(this, layoutParams);
		videoSurfaceRoot.addView(progressBar, wrapContentLayoutParams);
		videoSurfaceRoot.addView(playButton, wrapContentLayoutParams);

		// check if interstitial
		if (adConfig.isInterstitial()) {

			RelativeLayout closeLayout = createCloseButtonLayout(parent);
			if (closeLayout != null) {
				videoSurfaceRoot.addView(closeLayout, layoutParams);
			}

			// add the countdown to the video view
			if (vastAd.getClicked()) {
				videoSurfaceRoot.addView(createCountdownLayout(parent), layoutParams);
			}

			// add skip button
			if (skipEnabled) {
				RelativeLayout skipLayout = createSkipButtonLayout(parent);
				if (skipLayout != null) {
					videoSurfaceRoot.addView(skipLayout, layoutParams);
				}
				// closeButton was created by createCloseButtonLayout in this interstitial branch,
				// so it is non-null here. Close stays hidden until updateSkipVisibility shows it.
				closeButton.setVisibility(INVISIBLE);
			}

		}

		// initialize controller
		controller = new VideoControls(context, adConfig.isInterstitial(), vastAd.getEnabled(), playbackMode == 2, vastAd.getClicked());

		// Runs while currentUri is still null, so initController takes its reset branch;
		// setVideoURI calls it again once a URI is set.
		initController();

		setVideoEventListener(new VideoEventListener() {

			@Override
			public void onPrepared() {

				// Keys are whole seconds. Example: a 40,000 ms video gives 10, 20 and 30. For a
				// 1,000 ms video, 0.5 and 0.75 both round to 1, so the later put replaces
				// "midpoint".
				quartileEvents.put(Math.round((getDuration() * 0.25f) / 1000), "firstQuartile");
				quartileEvents.put(Math.round((getDuration() * 0.50f) / 1000), "midpoint");
				quartileEvents.put(Math.round((getDuration() * 0.75f) / 1000), "thirdQuartile");
				// A prepared player means loading succeeded, so the six-second timeout must not
				// fire.
				cancelTimeout();
				progressBar.setVisibility(GONE);

				// Only the first prepare after playAd moves to PLAYING and shows skip; in any
				// other state skip is hidden and close is shown.
				if (state == STATE_PREPARED) {
					state = STATE_PLAYING;
					updateSkipVisibility(true);
				} else {
					updateSkipVisibility(false);
				}

			}

			@Override
			public void onStarted() {
			}

			@Override
			public void onPaused() {
			}

			@Override
			public void onStopped() {
			}

			@Override
			public void onCompletion() {
				// Completion goes through the shared end path with isVideoEnded true, so a playing
				// ad reports onPlaybackFinished(true).
				handleLoadFailure(true);
			}

			@Override
			public void onInfo(int what, int extra) {

				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {

					// The spinner covers buffering stalls and is hidden again when buffering ends.
					progressBar.setVisibility(VISIBLE);

				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {

					progressBar.setVisibility(GONE);

				}
			}

			@Override
			public void onError(int what, int extra) {

				String errorMessage = null;

				// check if ad prepare complete
				if (state == STATE_WAITING || state == STATE_PREPARED || state == STATE_PLAYING) {

					state = STATE_ERROR;
					errorMessage = "Error while attempting to play Video Ad, Error: What=" + what + ", Extra=" + extra;

				}

				if (Logger.logInfo()) {
					Logger.info(logTag, "vast",	errorMessage);
				}

				// if error occured hide the controller
				if (controller != null && controller.isShowing()) {
					controller.hide();
				}

				progressBar.setVisibility(GONE);
			}
		});

		if (playbackMode == 2) {

			// Mutes the player for muted mode; setVolumeControl in playAd sets the muted flag to
			// match.
			mute();
		}

		if (originalParent != null) {
			FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

			originalParent.removeAllViews();
			originalParent.addView(videoSurfaceRoot, layoutParams2);
		}

	}

	/**
	 * Returns null outside interstitials. Otherwise builds a transparent close button pinned to
	 * the top-right that calls endPlayback.
	 */
	private RelativeLayout createCloseButtonLayout(Activity parent) {

		RelativeLayout layout = null;

		if (!adConfig.isInterstitial()) {
			return layout;
		}

		closeButton = new ImageButton(parent);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setImageDrawable(ImageAsset.CLOSE_INDICATOR.getDrawable(getContext()));
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				endPlayback();
			}
		});
		closeButton.setId(CLOSE_BUTTON_ID);

		layout = new RelativeLayout(parent);
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		layout.addView(closeButton, closeButtonParams);

		return layout;

	}

	/**
	 * Builds the remaining-seconds label in a layout pinned 10 dp from the top-left corner. If
	 * building the label throws, the outer layout is still returned with an empty inner layout.
	 */
	private RelativeLayout createCountdownLayout(Activity parent) {

		RelativeLayout progressLayout = new RelativeLayout(parent);
		RelativeLayout mainLayout = null;

		try {

			countdownText = new TextView(parent);
			countdownText.setBackgroundColor(Color.parseColor(overlayColor));
			countdownText.setTextColor(Color.WHITE);
			countdownText.setGravity(Gravity.CENTER);
			countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				// Sizes are in dp times density. Example: density 2.0 gives a 60 by 70 pixel
				// background. Older APIs take the deprecated setter instead.
				countdownText.setBackground(UrlUtils.createBackgroundDrawable((int) (30 * displayMetrics.density), (int) (35 * displayMetrics.density), Color.parseColor(overlayColor)));
			} else {
				countdownText.setBackgroundDrawable(UrlUtils.createBackgroundDrawable((int) (30 * displayMetrics.density), (int) (35 * displayMetrics.density), Color.parseColor(overlayColor)));
			}

			// layout for countdown text
			RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressLayout.addView(countdownText, progressParams);

		} catch (Exception ex) {
			if (Logger.isVerbose()) {
				ex.printStackTrace();
			}
		}

		mainLayout = new RelativeLayout(parent);
		RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.setBackgroundColor(Color.TRANSPARENT);
		mainParams.leftMargin = (int) (10 * displayMetrics.density);
		mainParams.topMargin = (int) (10 * displayMetrics.density);
		// place the countdown in the top left corner
		mainParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		mainParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		mainLayout.addView(progressLayout, mainParams);

		return mainLayout;
	}

	/**
	 * When the current URI belongs to this ad, the platform media controller is detached and the
	 * custom controls are anchored to the parent but disabled. Otherwise the controls are reset.
	 */
	private void initController() {
		if (controller != null) {
			controller.setListener((VideoControls.Listener) this);
		}

		if (isCurrentVideo()) {
			if (controller != null) {
				setMediaController(null);

				View anchorView = (getParent() instanceof View) ? (View) getParent() : this;
				controller.setAnchorView(anchorView);
				controller.setEnabled(false);
			}
		} else {
			if (controller != null) {
				controller.reset();
			}

			if (vastAd.getEnabled()) {
				setFullScreen(true);
			}
		}

	}

	/**
	 * Polls the playback position once a second on a new thread until playbackCondition is opened.
	 * Quartile callbacks run on this thread, and view changes are posted to the UI thread.
	 */
	private void startProgressThread() {
		progressRunnable = new Runnable() {
			@Override
			public void run() {

				try {

					do {


						// Rounded to whole seconds to match the quartile keys. Example: 9,600 ms
						// gives 10, which fires firstQuartile for a 40-second video.
						int currentSec = Math.round(getCurrentPosition() / 1000.0F);

						if (state == STATE_PLAYING) {
							String quartile = quartileEvents.get(currentSec);

							if (quartile != null) {
								// Reported once, even when the position rests on this second.
								quartileEvents.remove(currentSec);

                                switch (quartile) {
                                    case "firstQuartile":
                                        creativeViewListener.onFirstQuartile();
                                        break;
                                    case "midpoint":
                                        creativeViewListener.onMidpoint();
                                        break;
                                    case "thirdQuartile":
                                        creativeViewListener.onThirdQuartile();
                                        break;
                                }
							}
						}

						// Only interstitials have countdown and skip views to refresh.
						if (adConfig.isInterstitial()) {

							try {

								((Activity) context).runOnUiThread(new Runnable() {

									@Override
									public void run() {
										updateProgressUi(skipEnabled);
									}
								});

							} catch (Exception ex) {

								if (Logger.isVerbose()) {
									ex.printStackTrace();
								} else if (Logger.logInfo()) {
									Logger.info(logTag, "adRequestStatus", "Failed to update Progress counter");
								}

							}

						}

					} while (!playbackCondition.block(1000));

				} catch (Exception ex) {

					if (Logger.logInfo()) {
						Logger.info(logTag, "adRequestStatus", "Failed to get details about the video");
					} else if (Logger.isVerbose()) {
						ex.printStackTrace();
					}

				}

			}

		};

		progressThread = new Thread(progressRunnable);
		progressThread.start();
	}

	/**
	 * When the ad data is valid, the played URI must contain the path from getMessage (playAd
	 * plays that file). Otherwise it must equal videoUri. A null currentUri always yields false.
	 */
	private boolean isCurrentVideo() {

		boolean isValid = false;
		if (vastAd.getValid()) {

			if (currentUri != null && currentUri.toString().contains(vastAd.getMessage())) {
				isValid = true;
			}
		} else {

			if (currentUri != null && currentUri.equals(videoUri)) {
				isValid = true;
			}
		}

		return isValid;

	}

	@Override
	public void setVideoURI(Uri uri) {

		// Stored before super and initController, so isCurrentVideo already matches the new URI;
		// the spinner stays up until onPrepared hides it.
		currentUri = uri;
		super.setVideoURI(uri);
		initController();
		progressBar.setVisibility(VISIBLE);
	}

	/**
	 * Stops the ticker and the timeout but leaves the player itself running.
	 */
	@Override
	public void releasePlayer() {

		if (playbackCondition != null) {
			playbackCondition.open();
		}

		cancelTimeout();
	}

	/**
	 * Shared exit for close, skip, completion, timeout and failure. It reports onAdPlayed, then
	 * onAdClosed, and opens the condition so the ticker ends.
	 */
	public void endPlayback() {
		// A pending load timeout would report the ad again.
		cancelTimeout();
		// stop video playback
		stopPlayback();

		if (creativeViewListener != null) {
			creativeViewListener.onAdPlayed();
		}

		if (playbackCondition != null) {
			playbackCondition.open();
		}

		// isFullScreen always returns true and setFullScreen is empty, so this step changes
		// nothing.
		if (isFullScreen()) {

			setFullScreen(false);
		}

		if (creativeViewListener != null) {
			creativeViewListener.onAdClosed();
		}
	}

	/**
	 * Update the listener about a failure and log an error.
	 * 
	 * @param error
	 *            - error string.
	 */
	private void notifyRequestFailed(String error, boolean recoverable) {
		if (Logger.logInfo()) {
			Logger.info(logTag, "adRequest",
					"Request failed:" + error);
		}
		if (creativeViewListener != null) {
			creativeViewListener.onVideoLoadFailed(error, recoverable);
		}
	}

	/**
	 * With this ad's URI loaded, a touch toggles the custom controls. Otherwise it goes to the
	 * superclass; false is returned either way.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isCurrentVideo()) {
			if (controller.isShowing()) {
				controller.hide();
			} else {
				controller.show();
			}
		} else {
			super.onTouchEvent(event);
		}

		return false;
	}

	@Override
	public void start() {

		if (Logger.isVerbose()) {
			Logger.verbose(logTag, "adRequestStatus", "start() " + "");
		}

		// The seek is applied before super.start so playback begins at the stored offset.
		if (pendingSeek != 0) {
			seekTo(pendingSeek);
			pendingSeek = 0;
		}
		super.start();

		// playAd calls start while the state is PREPARED, so the view, start and impression events
		// fire then. They fire again on any later start before onPrepared moves the state to
		// PLAYING.
		if (state == STATE_PREPARED) {
			// notify the listener that playback started
			if (creativeViewListener != null) {
				creativeViewListener.onCreativeView();
				creativeViewListener.onVideoStart();
				creativeViewListener.onImpression();
			}
		}
	}

	@Override
	public void pause() {
		super.pause();

		// Pause and resume events are reported only once playback has reached PLAYING.
		if (state == STATE_PLAYING) {
			if (creativeViewListener != null) {
				creativeViewListener.onVideoPause();
			}
		}
	}

	@Override
	public void resume() {
		super.resume();

		if (state == STATE_PLAYING) {
			if (creativeViewListener != null) {
				creativeViewListener.onVideoResume();
			}
		}
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}



	@Override
	public void setFullScreen(boolean callingForced) {
	}

	@Override
	public void onMuteChanged(boolean muted) {
		if (muted) {
			mute();
		} else {
			unmute();
		}

	}

	/**
	 * Plays the chosen URI, or the local file named by getMessage when the ad data is valid. An
	 * invalid or missing videoUri closes the ad through handleLoadFailure with no playback.
	 */
	@Override
	public void playAd() {

		Uri playUri = videoUri;
		hasValidVideo = (videoUri != null && UrlUtils.isValidUrl(videoUri.toString()));

		if (!hasValidVideo) {
			state = STATE_CLOSED;
			handleLoadFailure(false);
		} else {

			if (vastAd.getValid() && vastAd.getMessage() != null) {

				String path = vastAd.getMessage();

				if (path != null) {
					try {
						if (path.length() > 0) {
							// A non-empty path replaces the remote URI with a file URI; an empty
							// path keeps videoUri.
							playUri = Uri.fromFile(new File(path));
						}
					} catch (Exception e) {
						if (Logger.isVerbose()) {
							e.printStackTrace();
						}
						playUri = null;
					}
				}

			}

			// The ticker starts before the URI is set, so it may run while the state is PREPARED;
			// quartiles are checked only in PLAYING.
			startProgressThread();

			if (hasValidVideo) {
				state = STATE_PREPARED;
				setVolumeControl(false);
				// Starts the six-second timer before loading, so a video that never prepares is
				// closed by onTimeout.
				startTimeoutTimer();
				setVideoURI(playUri);
			} else {
				state = STATE_ERROR;
				handleLoadFailure(false);
			}

			// When getEnabled is true, the screen is forced to landscape; a failure is only
			// logged.
			if (vastAd.getEnabled()) {
				
				try {
					if (forceLandscape()) {
						if (Logger.isVerbose()) {
							Logger.verbose(logTag, "adRequestStatus",
									"Successfully forced landscape");
						}
					} else {
						if (Logger.isVerbose()) {
							Logger.verbose(logTag, "adRequestStatus",
									"Failed to force landscape");
						}
					}
				} catch (Exception e) {
					if (Logger.isVerbose()) {
						e.printStackTrace();
					}
				}
			}

			playButton.setVisibility(GONE);
			start();

		}
	}


	private boolean forceLandscape() {

		return orientationManager.forceOrientation(OrientationHelper.Orientation.LANDSCAPE, true, adConfig);
	}

	/**
	 * Skipping reuses the failure path with isVideoEnded false, so a playing ad reports
	 * onPlaybackFinished(false).
	 */
	private void skip() {

		handleLoadFailure(false);
	}

	/**
	 * PLAYING reports a finished playback and ERROR reports a load failure; both then become
	 * CLOSED. Other states report a failure only when no valid URI was found. Every path calls
	 * endPlayback.
	 */
	private void handleLoadFailure(boolean isVideoEnded) {

		if (state == STATE_PLAYING || state == STATE_ERROR) {

			if (creativeViewListener != null) {
				if (state == STATE_PLAYING) {
					creativeViewListener.onPlaybackFinished(isVideoEnded);
				} else {
					creativeViewListener.onVideoLoadFailed("Failed to load Vast Video load from URI " + videoUri, false);
				}
			}

			state = STATE_CLOSED;

			endPlayback();
		} else {

			if (!hasValidVideo) {
				notifyRequestFailed("Could not load Vast Video from URI " + videoUri, false);
			}

			endPlayback();
		}

		if (controller != null) {
			if (controller.isShowing()) {
				controller.hide();
			}
		}
		
		playbackCondition.open();
	}

	private void setVolumeControl(boolean unmute) {
		if (unmute) {
			muted = false;
		} else {
			// false keeps the flag muted only in muted mode (2).
			muted = (playbackMode == 2);
		}

	}

	/**
	 * Returns null outside interstitials. Otherwise the button is 150 dp wide, sits 5 dp from the
	 * right and 50 dp from the bottom, and starts disabled and invisible. Example: skipOffset 5
	 * gives the prefix plus "5 seconds".
	 */
	private RelativeLayout createSkipButtonLayout(Activity parent) {

		RelativeLayout skipLayout = null;

		if (!adConfig.isInterstitial()) {
			return skipLayout;
		}

		// add skip view
		skipButton = new Button(parent);
		skipButton.setBackgroundColor(Color.parseColor(overlayColor));
		skipButton.setTextColor(Color.WHITE);
		skipButton.setTextSize(14);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			skipButton.setAllCaps(false);
		}

		String skipmsg = SkipText.PREFIX + skipOffset + " seconds";
		skipButton.setText(skipmsg);
		skipButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				skip();
			}
		});

		skipButton.setEnabled(false);
		skipButton.setVisibility(INVISIBLE);
		skipButton.setId(SKIP_BUTTON_ID);

		skipLayout = new RelativeLayout(parent);
		RelativeLayout.LayoutParams skipButtonParams = new RelativeLayout.LayoutParams((int) (150 * displayMetrics.density), RelativeLayout.LayoutParams.WRAP_CONTENT);
		skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		skipButtonParams.rightMargin = (int) (5 * displayMetrics.density);
		skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		skipButtonParams.bottomMargin = (int) (50 * displayMetrics.density);
		skipLayout.addView(skipButton, skipButtonParams);

		return skipLayout;
	}

	/**
	 * A no-op outside interstitials. Without skip, close is always shown. With skip, showSkip shows skip
	 * and hides close, or the reverse.
	 */
	private synchronized void updateSkipVisibility(boolean showSkip) {

		if (!adConfig.isInterstitial())
			return;

		if (!skipEnabled) {
			if (closeButton != null) {
				closeButton.setVisibility(VISIBLE);
			}
			return;
		}

		try {
			if (showSkip) {
				if (skipButton != null) {
					skipButton.setVisibility(VISIBLE);
				}
				if (closeButton != null) {
					closeButton.setVisibility(GONE);
				}
			} else {
				if (skipButton != null) {
					skipButton.setVisibility(GONE);
				}
				if (closeButton != null) {
					closeButton.setVisibility(VISIBLE);
				}
			}

		} catch (Exception ex) {

			if (Logger.isVerbose()) {
				ex.printStackTrace();
			}

		}

	}

	/**
	 * Runs on the UI thread once a second from the ticker. It refreshes the countdown and, when
	 * skip is on, the skip button text and enabled state.
	 */
	private synchronized void updateProgressUi(boolean openPlayback) {

		int currentSec = Math.round(getCurrentPosition() / 1000.0F);

		try {

			if (countdownText != null) {
				// Example: a 30,000 ms duration at position 12,400 ms gives 30 minus 12, so 18 is
				// shown.
				int timeRemains = Math.round(getDuration() / 1000.0F) - currentSec;
				countdownText.setText((String.format(Locale.US, "%d", timeRemains)));
			}
		} catch (Exception ex) {
			if (Logger.isVerbose()) {
				ex.printStackTrace();
			}
		}

		if (!openPlayback) {
			return;
		}

		if (state != STATE_PLAYING) {
			updateSkipVisibility(false);
		} else {
			updateSkipVisibility(true);

			// Example: with an offset of 5, second 3 shows "2 seconds" and second 4 shows "1
			// second". From second 5 on, the button is enabled once with the skip label.
			int timeRemains = (int) (skipOffset - currentSec);

			if (timeRemains <= 0) {

				try {
					if (skipButton != null && !skipButton.isEnabled()) {
						if (Logger.logInfo()) {
							Logger.info(logTag, "adRequestStatus", "Enable Skip button");
						}
						skipButton.setText(SkipText.LABEL);
						skipButton.setEnabled(true);
					}
				} catch (Exception ex) {
					if (Logger.isVerbose()) {
						ex.printStackTrace();
					} else if (Logger.logInfo()) {
						Logger.info(logTag, "adRequestStatus", "Failed to update Skip button text");
					}
				}
			} else {
				if (Logger.logInfo()) {
					Logger.info(logTag, "adRequestStatus", "Update Skip message");
				}

				try {
					if (skipButton != null) {
						String suffix = timeRemains == 1 ? " second" : " seconds";
						String skipMsg = SkipText.PREFIX + timeRemains + suffix;
						skipButton.setText(skipMsg);

						// Shows the button again in case the countdown runs while it is not on
						// screen.
						if (!skipButton.isShown()) {
							skipButton.setVisibility(VISIBLE);
						}
					}

				} catch (Exception ex) {
					if (Logger.isVerbose()) {
						ex.printStackTrace();
					} else if (Logger.logInfo()) {
						Logger.info(logTag, "adRequestStatus", "Failed to update Skip button text");
					}
				}

			}
		}

	}

	/**
	 * Any earlier pending timeout is removed before a new one is posted. The new Handler uses the
	 * looper of the thread calling playAd.
	 */
	private void startTimeoutTimer() {

		if (timeoutHandler != null && timeoutRunnable != null) {
			timeoutHandler.removeCallbacks(timeoutRunnable);
		}

		timeoutHandler = new Handler();

		timeoutRunnable = new Runnable() {

			@Override
			public void run() {

				if (Logger.logInfo()) {
					Map<String, String> map = new WeakHashMap<String, String>();
					map.put("type", "timeout");
					map.put("desc", "Failed to load Vast Video");
					Logger.event(logTag, "adRequestStatus",
							map, 4);
				}

				onTimeout();

			}
		};

		timeoutHandler.postDelayed(timeoutRunnable, (6 * 1000));

	}

	/**
	 * PREPARED or WAITING becomes ERROR so the load failure is reported, and PLAYING ignores the
	 * timeout. CLOSED or ERROR still goes through handleLoadFailure.
	 */
	private void onTimeout() {

		if (state == STATE_PREPARED || state == STATE_WAITING) {
			state = STATE_ERROR;
		} else if (state == STATE_PLAYING) {

			if (Logger.isVerbose()) {
				Logger.verbose(logTag, "adRequestStatus", "Video Ad is playing, close the timer");
			}

			return;
		}

		handleLoadFailure(false);

	}

	/**
	 * Safe to call before any timer exists, because the handler check skips removal then.
	 */
	private void cancelTimeout() {

		if (timeoutHandler != null) {
			timeoutHandler.removeCallbacks(timeoutRunnable);
		}

		if (Logger.isVerbose()) {
			Logger.verbose(logTag, "adRequestStatus", "Cancel video timer");
		}
	}

	/**
	 * True when there is no skip button (no skip or not an interstitial) or once the offset has
	 * passed and the button is enabled.
	 */
	public boolean canSkip() {
		return skipButton == null || skipButton.isEnabled();
	}

}
