/*
 * Runs one messaging session as a state machine. start checks the keys, sets up the stats objects,
 * and calls initSession, which loads the server config on a background executor and then, on the
 * UI thread, moves to AUTO_SPOT_PROCESSING, DEACTIVATED or NO_DATA. showSpot first runs guard
 * checks, then picks spot, campaign and creative on a single executor, then checks again on the UI
 * thread and opens MessageActivity through displayCreative. obtainEcpm follows the same selection
 * path but hands back the campaign's eCPM instead of showing anything. setState is the hub:
 * leaving ON_SCREEN clears the current creative and listener, and some transitions replay the
 * queued requests, while FINISHED cancels them. One CancellationTokenSource per session lets
 * finish stop every selection still in flight.
 */
package com.brivirel.am3.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import com.brivirel.am3.AdEventListener;
import com.brivirel.am3.SessionListener;
import com.brivirel.am3.SessionState;
import com.brivirel.am3.ValueListener;
import com.brivirel.am3.api.UrlBuilder;
import com.brivirel.am3.config.ConfigLoader;
import com.brivirel.am3.config.NetworkChecker;
import com.brivirel.am3.model.Action;
import com.brivirel.am3.model.Event;
import com.brivirel.am3.model.ImageResult;
import com.brivirel.am3.model.MessageInfo;
import com.brivirel.am3.model.SessionConfig;
import com.brivirel.am3.model.ShowRequest;
import com.brivirel.am3.model.SpotType;
import com.brivirel.am3.model.creative.Creative;
import com.brivirel.am3.model.creative.CreativeType;
import com.brivirel.am3.model.creative.GraphicCreative;
import com.brivirel.am3.stats.StatsStore;
import com.brivirel.am3.ui.MessageActivity;
import com.brivirel.am3.util.ActivityHelper;
import com.brivirel.am3.util.AdjustPrefs;
import com.brivirel.am3.util.DeviceInfo;
import com.brivirel.am3.util.Logger;
import com.brivirel.am3.util.SummaryLogger;
import com.brivirel.am3.util.VersionUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

public class SessionManager
{

	/**
	 * Starts as a reference to null so get() can be called before any activity is attached; being
	 * weak, it does not keep a destroyed activity alive.
	 */
	private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
	private SessionState state = SessionState.EMPTY;
	private Handler handler;
	/**
	 * currentListener and currentCreative are only kept while the state is ON_SCREEN, because
	 * setState nulls both on any other state.
	 */
	private AdEventListener currentListener;
	/**
	 * Filled by showOrQueueSpot and obtainEcpmOrQueue while isSessionActive is false. setState
	 * then either replays them through runPendingTasks or answers them through cancelPendingTasks.
	 */
	private Queue<PendingSpotRequest> pending = new LinkedList<PendingSpotRequest>();
	private Queue<PendingEcpmRequest> pendingEcpm = new LinkedList<PendingEcpmRequest>();
	/**
	 * Set through setResumed; a creative that is ready while this is false is reported as skipped
	 * instead of shown.
	 */
	private boolean resumed;
	/**
	 * Blocks every spot type except AUTO, and is checked both before and after the background
	 * selection in showSpot.
	 */
	private boolean messagesEnabled = true;
	private NetworkChecker networkChecker = new NetworkChecker(Am3Sdk.getApplication());
	private boolean adDisplayed;
	private SessionListener stateListener;

	private SessionConfig config;
	private StatsStore sessionStats = new StatsStore();
	/**
	 * Created in initSession and cancelled and nulled in finish; its token is checked between the
	 * background selection steps.
	 */
	private CancellationTokenSource cancellationScope;
	private StatisticsStore statisticsStore;
	private StatisticsSender statisticsSender;
	private AdSettings credentials;
	
	private ShowRequest currentCreative;

	/**
	 * Carries queued requests and the messages flag over from a saved session; the state still
	 * starts as EMPTY, so start must be called as usual.
	 */
	SessionManager(SessionRestoreData state)
	{
		// new Handler() binds to the calling thread's Looper, so posted skip and eCPM callbacks
		// run on that thread.
		this();

		if (state != null)
		{
			pending.addAll(state.getPendingSpots());
			pendingEcpm.addAll(state.getPendingEcpms());
			messagesEnabled = state.isMessagesEnabled();
		}
	}

	public SessionManager()
	{
		handler = new Handler();
	}

	/**
	 * Preconditions are an EMPTY state and non-empty secret and api keys, otherwise
	 * IllegalArgumentException is thrown. The listener is stored before these checks, and the
	 * stats are initialised and attached before the start events are sent.
	 */
	public void start(AdSettings settings, SessionListener listener)
	{
		Logger.info("Session is beginning");
		stateListener = listener;
		if (getState() != SessionState.EMPTY)
			throw new IllegalArgumentException("Session is already started");
		if (TextUtils.isEmpty(settings.getSecretKey()))
			throw new IllegalArgumentException("You forgot to set secret key!");
		if (TextUtils.isEmpty(settings.getApiKey()))
			throw new IllegalArgumentException("You forgot to set api key!");
		credentials = settings;
		sessionStats = new StatsStore();
		sessionStats.init(credentials.getApiKey());
		statisticsStore = new StatisticsStore(this);
		statisticsSender = new StatisticsSender(this);
		// The flag is static, so the app-start event is sent once per process even when several
		// sessions start.
		if (!StatisticsSender.initialized)
		{
			StatisticsSender.initialized = true;
			statisticsSender.sendAppStart();
		}

		sessionStats.attach(this);
		logSessionInfo();
		// Sends the download event only when sessionStats reports no earlier started session.
		sendSessionStart();
		statisticsSender.sendSessionStart();
		initSession();
	}

	/**
	 * Cancels the token first so background selection and the config continuation stop short. It
	 * then closes an attached MessageActivity and reports onMessageClosed while currentCreative is
	 * still set.
	 */
	public void finish()
	{
		if (cancellationScope != null)
		{
			cancellationScope.cancel();
			cancellationScope = null;
		}

		// Nulled before setState(FINISHED), so the state listener is not told about the FINISHED
		// transition.
		stateListener = null;

		try
		{
			if (activityRef != null)
			{
				Activity a = activityRef.get();
				if (a != null && a instanceof MessageActivity)
				{
					a.finish();

					// Clearing lets attachActivity take the next activity, since it only stores
					// one when the reference is empty.
					activityRef.clear();

					if (currentListener != null && currentCreative != null)
					{
						MessageInfo msgInfo = currentCreative.getMessageInfo();
						currentListener.onMessageClosed(msgInfo.getSpotType(), msgInfo.getSpotName());
					}
				}
			}
		} catch (Exception e)
		{
			Logger.logException(e);
		}

		// Moving to FINISHED makes setState answer every queued request and drop the current
		// creative and listener.
		setState(SessionState.FINISHED);
		config = null;
		Logger.info("Session is finished");
	}

	public void onActivityStarted(Activity activity)
	{
	}

	public void onActivityStopped(Activity activity)
	{
	}

	/**
	 * Keeps only the first activity; later ones are ignored until detachActivity clears the
	 * reference. A creative left ON_SCREEN is then shown again through restoreMessage.
	 */
	public void attachActivity(Activity a)
	{
		if (activityRef.get() == null)
		{
			activityRef = new WeakReference<Activity>(a);
			restoreMessage();
		}
	}

	void detachActivity(Activity a)
	{
		// Compares by identity, so an activity that was never kept cannot clear the one that is.
		if (a == activityRef.get())
			activityRef.clear();
	}

	public boolean isOnScreen()
	{
		return getState() == SessionState.ON_SCREEN;
	}

	public synchronized SessionState getState()
	{
		return state;
	}

	public ShowRequest getCurrentCreative()
	{
		return currentCreative;
	}

	public AdSettings getCredentials()
	{
		return credentials;
	}

	public SessionConfig getConfig()
	{
		return config;
	}

	public StatsStore getSessionStats()
	{
		return sessionStats;
	}

	public StatisticsStore getStatisticsStore()
	{
		return statisticsStore;
	}

	public StatisticsSender getStatisticsSender()
	{
		return statisticsSender;
	}

	public void setMessagesEnabled(boolean enabled)
	{
		if (enabled)
			Logger.debug("Messages is enabled");
		else
			Logger.debug("Messages is disabled");
		messagesEnabled = enabled;
	}

	public void setResumed(boolean value)
	{
		if (value)
			Logger.debug("Session:resume");
		else
			Logger.debug("Session:pause");
		resumed = value;
	}

	private void initSession()
	{
		// Only logs the wrong state; initialisation still goes on from whatever state it was in.
		if (getState() != SessionState.EMPTY)
			Logger.error("Attempt to init in wrong state");

		setState(SessionState.INITIALIZATION);
		cancellationScope = new CancellationTokenSource();
		final CancellationToken token = cancellationScope.getToken();
		Task.<Object> call(new Callable<Object>()
		{
			@Override
			public Object call()
			{
				// Stays null for a bad version name, a failed load, or a cancellation after the
				// load, and a null result leads to NO_DATA.
				SessionConfig result = null;

				String versionName = DeviceInfo.getInstance().getVersionName();
				if (!VersionUtils.isValidVersionName(versionName))
				{
					// The pattern is passed as the argument for the message's %s placeholder.
					Logger.error("Invalid version name format!" + "\nExample : 1.2.3, 1.2-dev\nRegexp: %s",
							"^(\\d{1,3})(\\.\\d{1,3})?(\\.\\d{1,3})?(-\\w+)?");
				} else
				{
					ConfigLoader loader = Am3Sdk.getConfigLoader();
					SessionConfig loaded = loader.loadConfig(credentials);
					// Stats are reported even when loaded is null.
					loader.reportStats(credentials, loaded, sessionStats);

					// Checked after the blocking load, so a session finished meanwhile neither
					// saves nor applies the config.
					if (!token.isCancellationRequested())
					{
						if (loaded == null)
						{
							Logger.error("Failed to download config from server");
						} else
						{
							AdjustPrefs.saveConfig(loaded);
							SpotRules.applyConfig(loaded, credentials.getApiKey());
							Logger.debug("Server config is downloaded");
							result = loaded;
						}
					}
				}

				return result;
			}
		}, Am3Sdk.getCachedExecutor(), token).continueWith(new Continuation<Object, Object>()
		{
			@Override
			public Object then(Task<Object> result)
			{
				if (!token.isCancellationRequested())
				{
					// getResult is null when the load failed, yielded nothing or threw, which
					// takes the NO_DATA branch.
					config = (SessionConfig) result.getResult();
					if (config != null)
					{
						// run auto activation after session start
						if (config.isActive())
						{
							// The state is set before showSpot so that its guards pass, and so
							// that showOrQueueSpot queues other calls until the auto spot is done.
							setState(SessionState.AUTO_SPOT_PROCESSING);
							showSpot(SpotType.AUTO, null, null);
						} else
							setState(SessionState.DEACTIVATED);

						statisticsSender.sendDeviceInfo();
					} else
					{
						// INITIALIZATION to NO_DATA makes setState replay the queues. Replayed
						// spots are then skipped as "not initialized" and queued eCPM calls get
						// 0.0.
						setState(SessionState.NO_DATA);
						trackSpotRequest(null, SpotType.AUTO, false);
					}
				}

				return null;
			}
		}, Task.UI_THREAD_EXECUTOR, token);
	}

	/**
	 * Does nothing unless ON_SCREEN. The listener is told before READY clears currentCreative, and
	 * if the closed spot was AUTO the move to READY replays the queued requests.
	 */
	public void onMessageClosed()
	{
		if (getState() == SessionState.ON_SCREEN)
		{
			if (currentListener != null)
			{
				MessageInfo msgInfo = currentCreative.getMessageInfo();
				currentListener.onMessageClosed(msgInfo.getSpotType(), msgInfo.getSpotName());
			}

			setState(SessionState.READY);
		}
	}

	/**
	 * Works in three stages: guard checks on the calling thread, selection on the single executor,
	 * and display plus timing on the UI thread. Every guard failure answers through
	 * postSpotSkipped, so the listener hears about it after showSpot returns.
	 */
	public void showSpot(final SpotType spotType, final String spotName, final AdEventListener listener)
	{
		Logger.debug("\n#########################################################################");
		Logger.debug("Spot is called [%s]", spotName);
		// When logging is off start is 0, and the elapsed time is computed but never logged.
		final long start = Logger.isEnabled() ? System.currentTimeMillis() : 0L;

		final SessionState sessionState = getState();
		if (!messagesEnabled && spotType != SpotType.AUTO)
		{
			Logger.debug("Messages are disabled by user.");
			postSpotSkipped(listener, spotType, spotName);
		} else if (sessionState == SessionState.DEACTIVATED)
		{
			Logger.warn("AppMessages is deactivated on server");
			postSpotSkipped(listener, spotType, spotName);
		} else if (sessionState == SessionState.ON_SCREEN)
		{
			Logger.debug("Creative is on screen");
			postSpotSkipped(listener, spotType, spotName);
		} else if (spotType == SpotType.AD && sessionStats.isAdShown())
		{
			Logger.debug("Ad spot was shown in this session");
			postSpotSkipped(listener, spotType, spotName);
		} else if (!networkChecker.isConnected())
		{
			Logger.debug("No internet connection");
			postSpotSkipped(listener, spotType, spotName);
		} else if (sessionState == SessionState.FINISHED)
		{
			Logger.warn("Session is finished");
			postSpotSkipped(listener, spotType, spotName);
		} else if (sessionState == SessionState.EMPTY || sessionState == SessionState.INITIALIZATION
				|| sessionState == SessionState.NO_DATA)
		{
			Logger.warn("Session is not initialized");
			// A call made before the config exists is reported as missed with hasConnection false,
			// as well as being skipped.
			trackSpotRequest(spotName, spotType, false);
			postSpotSkipped(listener, spotType, spotName);
		} else
		{
			// The branches above filter out EMPTY and INITIALIZATION, so by now initSession has
			// created the token source.
			final CancellationToken token = cancellationScope.getToken();
			// The single executor runs selections one after another, so two spot calls never pick
			// creatives at the same time.
			Task.call(new Callable<ShowRequest>()
			{
				public ShowRequest call()
				{
					Creative creative;
					Action action;
					MessageInfo messageInfo;
					ShowRequest result = null;

					// The state may have changed since the guards ran, so the on-screen and
					// ad-shown checks are repeated on the worker.
					if (!token.isCancellationRequested() && getState() != SessionState.ON_SCREEN &&
							!(spotType == SpotType.AD && sessionStats.isAdShown())) {
						if (!SpotRules.isSpotDisabled(config, spotType, spotName)) {
							Event spot = SpotRules.findSpot(config, spotType, spotName);
							if (!token.isCancellationRequested()) {
								if (spot != null) {
									messageInfo = new MessageInfo(spotName, spotType, spot);

									if (Am3Sdk.getConfig().isSummaryEnabled() && Logger.isEnabled()) {
										SummaryLogger.log(UrlBuilder.buildUrl(spot.getId(), credentials.getApiKey()));
									}

									if (!spot.isEnabled()) {
										Logger.debug("Spot \"%s\" is disabled", spot.getName());
									} else if (!SpotRules.matchesInventory(spot, SessionManager.this)) {
										Logger.debug("Spot call [%s] does not match inventory rules", spot.getName());
									} else {
										// The event is counted before campaign selection, so a
										// call that matches inventory is counted even when no
										// campaign or creative is found.
										statisticsStore.countEvent(spot.getKey(), spotType);
										if (!token.isCancellationRequested()) {
											action = CampaignFilter.selectCampaign(spot, SessionManager.this, true);
											if (action == null) {
												// Reported as empty with hasConnection true, since
												// the guard stage already confirmed a connection.
												trackSpotSkip(spotName, spotType, true);
												Logger.debug("Campaign is not found");
											} else if (!token.isCancellationRequested()) {
												creative = CreativeSelector.selectCreative(spot, action, SessionManager.this);
												if (creative != null && !token.isCancellationRequested()) {
													// Stays 0 for non-graphic creatives; for graphic
													// ones it is the current Configuration orientation,
													// used to pick the image.
													int orientation = 0;
													if (creative.getCreativeType() == CreativeType.Graphic) {
														GraphicCreative graphic = (GraphicCreative) creative;
														orientation = Am3Sdk.getApplication().getResources().getConfiguration().orientation;
														ImageResult image = loadGraphic(messageInfo, graphic, orientation);
														if (image == null) {
															Logger.debug("Image downloading failed or image is not found");
															// A missing image ends the selection with a null
															// request, which the UI stage turns into a skip.
															return null;
														}
													}

													result = new ShowRequest();
													result.setMessageInfo(messageInfo);
													result.setAction(action);
													result.setCreative(creative);
													result.setOrientation(orientation);
												}
											}
										}
									}
								} else
									Logger.debug("Spot \"%s\" is not found", Event.formatSpotName(spotType, spotName));
							}
						} else
							Logger.debug("Spot is disabled for this app version");
					}

					return result;
				}
			}, Am3Sdk.getSingleExecutor(), token) // selection of creative
			.continueWith(new Continuation<ShowRequest, Object>()
			{
				@Override
				public Object then(Task<ShowRequest> result)
				{
					// The result is null when no creative was chosen or the selection threw, and
					// both cases end in notifySpotSkipped.
					ShowRequest request = result.getResult();
					if (request != null && !token.isCancellationRequested())
					{
						// These checks repeat because messages may have been disabled, or another
						// creative shown, while selection ran off the UI thread.
						if (!messagesEnabled && spotType != SpotType.AUTO)
						{
							Logger.debug("Messages is disabled by user.");
							notifySpotSkipped(listener, spotType, spotName);
						} else if (getState() == SessionState.ON_SCREEN)
						{
							Logger.debug("Creative is on screen");
							notifySpotSkipped(listener, spotType, spotName);
						} else if (getState() == SessionState.FINISHED)
						{
							Logger.debug("Session is finished");
							notifySpotSkipped(listener, spotType, spotName);
						} else if (spotType == SpotType.AD && sessionStats.isAdShown())
						{
							Logger.debug("Ad spot was shown in this session");
							notifySpotSkipped(listener, spotType, spotName);
						} else if (request.getCreative() == null)
						{
							Logger.debug("Creative is not found");
							notifySpotSkipped(listener, spotType, spotName);
						} else if (!resumed)
						{
							Logger.debug("App is not on screen");
							notifySpotSkipped(listener, spotType, spotName);
						} else
						{
							// onMessageReady comes before shouldShow, so the listener learns a
							// message exists even if it then vetoes it.
							if (listener != null)
								listener.onMessageReady(spotType, spotName);

							boolean shown = true;
							if (listener != null && !listener.shouldShow(spotType, spotName))
							{
								Logger.debug("Message is rejected by user");
								shown = false;
							} else
								shown = showCreative(request, listener);

							// After a veto the state is still AUTO_SPOT_PROCESSING and moves to
							// READY. If displayCreative found no activity, the state is already
							// ON_SCREEN and the creative waits for attachActivity to restore it.
							if (!shown && getState() == SessionState.AUTO_SPOT_PROCESSING)
								setState(SessionState.READY);
						}
					} else
						notifySpotSkipped(listener, spotType, spotName);

					return null;
				}
			}, Task.UI_THREAD_EXECUTOR, token) // notify caller on UI
			.continueWith(new Continuation<Object, Object>()
			{
				@Override
				public Object then(Task<Object> task)
				{
					// check if auto activation is active if failure occurred
					if (task.isFaulted() && getState() == SessionState.AUTO_SPOT_PROCESSING)
					{
						setState(SessionState.READY);
					}

					final long time = System.currentTimeMillis() - start;
					if (Logger.isEnabled())
					{
						Logger.debug("Spot call time : %dms", time);
						Logger.debug("#########################################################################\n");
					}
					return null;
				}
			}, Task.UI_THREAD_EXECUTOR);
		}
	}

	/**
	 * Follows showSpot's selection but skips the messages, on-screen and network checks, and never
	 * shows anything. The listener always gets a number: the campaign's eCPM, or 0.0 for any skip,
	 * miss or cancellation.
	 */
	public void obtainEcpm(final SpotType spotType, final String spotName, final ValueListener ecpmListener)
	{
		Logger.debug("\n/////////////////////////////////////////////////////////////////////////");
		Logger.debug("obtainEcpm() is called [%s]", spotName);
		final long start = Logger.isEnabled() ? System.currentTimeMillis() : 0L;

		final SessionState sessionState = getState();
		if (sessionState == SessionState.DEACTIVATED)
		{
			Logger.warn("AppMessages is deactivated on server");
			// reportZeroEcpm calls the listener with no null check, so these branches need a
			// non-null listener, whereas the async branch below checks for null.
			reportZeroEcpm(spotType, spotName, ecpmListener);
		} else if (spotType == SpotType.AD && sessionStats.isAdShown())
		{
			Logger.debug("Ad spot was shown in this session");
			reportZeroEcpm(spotType, spotName, ecpmListener);
		} else if (sessionState == SessionState.EMPTY || sessionState == SessionState.INITIALIZATION
				|| sessionState == SessionState.NO_DATA)
		{
			Logger.warn("Session is not initialized");
			reportZeroEcpm(spotType, spotName, ecpmListener);
		} else if (sessionState == SessionState.FINISHED)
		{
			Logger.warn("Session is finished");
			reportZeroEcpm(spotType, spotName, ecpmListener);
		} else
		{
			final CancellationToken token = cancellationScope.getToken();
			// Uses the cached executor and passes no token to call, so eCPM lookups can overlap
			// spot selection and the callable checks the token itself.
			Task.<Double> call(new Callable<Double>()
			{
				public Double call()
				{
					Action action;
					Double result = null;

					if (!token.isCancellationRequested() && !(spotType == SpotType.AD && sessionStats.isAdShown()))
					{
						if (!SpotRules.isSpotDisabled(config, spotType, spotName))
						{
							Event spot = SpotRules.findSpot(config, spotType, spotName);
							if (!token.isCancellationRequested())
							{
								if (spot != null)
								{
									if (Am3Sdk.getConfig().isSummaryEnabled() && Logger.isEnabled())
										SummaryLogger.log(UrlBuilder.buildUrl(spot.getId(), credentials.getApiKey()));

									if (!spot.isEnabled())
										Logger.debug("Spot \"%s\" is disabled", spot.getName());
									else if (!SpotRules.matchesInventory(spot, SessionManager.this))
									{
										Logger.debug("Spot call [%s] does not match inventory rules", spot.getName());
									} else if (!token.isCancellationRequested())
									{
										action = CampaignFilter.selectCampaign(spot, SessionManager.this, false);
										if (action == null)
											Logger.debug("Campaign is not found");
										else if (!token.isCancellationRequested())
											result = action.getEcpm();
									}
								} else
									Logger.debug("Spot \"%s\" is not found", Event.formatSpotName(spotType, spotName));
							}
						} else
							Logger.debug("Spot is disabled for this app version");
					}

					return result;
				}
			}, Am3Sdk.getCachedExecutor()).continueWith(new Continuation<Double, Object>()
			{
				@Override
				public Object then(Task<Double> value)
				{
					Double result = value.getResult();

					// Example: if an ad spot is shown while the lookup runs, a found eCPM of 2.5
					// is still reported as 0.0.
					if (result == null
							|| (spotType == SpotType.AD && sessionStats.isAdShown())
							|| token.isCancellationRequested())
						result = 0.0;

					if (ecpmListener != null)
						ecpmListener.onValue(spotType, spotName, result);

					return null;
				}
			}, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>()
			{
				@Override
				public Object then(Task<Object> task)
				{
					final long time = System.currentTimeMillis() - start;
					if (Logger.isEnabled())
					{
						Logger.debug("ecpm time : %dms", time);
						Logger.debug("/////////////////////////////////////////////////////////////////////////\n");
					}
					return null;
				}
			}, Task.UI_THREAD_EXECUTOR);
		}
	}

	/**
	 * Posted to the handler, so the listener gets 0.0 after obtainEcpm has returned.
	 */
	private void reportZeroEcpm(final SpotType spotType, final String spotName, final ValueListener ecpmListener)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				ecpmListener.onValue(spotType, spotName, 0.0);
			}
		});
	}

	/**
	 * Returns null both when ImageAdLoader throws, after logging and tracking the failure, and
	 * when it finds no image; showSpot treats either case as no creative.
	 */
	private ImageResult loadGraphic(MessageInfo info, GraphicCreative graphicCreative, int screenOrientation)
	{
		ImageResult imageToUse = null;
		try
		{
			imageToUse = ImageAdLoader.getAdSize(graphicCreative, screenOrientation);
		} catch (Exception e)
		{
			Logger.logException(e);
			statisticsSender.trackEvent(info, graphicCreative, "_6a89b49370502a383da08acc248340e3");
		}
		return imageToUse;
	}

	/**
	 * Runs under the object lock, so listener callbacks from notifyStateChanged and
	 * cancelPendingTasks also run while it is held. Replays are posted and run after the lock is
	 * released.
	 */
	private synchronized void setState(SessionState newState)
	{
		if (state != newState)
		{
			Logger.info("[move to state %s]", newState.toString());

			SessionState prevState = state;
			state = newState;
			// check auto state before clear current creative
			boolean isAutoActivation = prevState == SessionState.ON_SCREEN && currentCreative != null
					&& currentCreative.getMessageInfo().getSpotType() == SpotType.AUTO;

			if (state != SessionState.ON_SCREEN)
			{
				currentCreative = null;
				currentListener = null;
			}

			if (state != prevState)
				notifyStateChanged(state, prevState);

			// Replays happen only when an auto spot finishes (auto creative closed, or auto
			// processing back to READY), or when initialisation ends without showing anything.
			// Example: INITIALIZATION to AUTO_SPOT_PROCESSING replays nothing, so queued calls
			// wait for the auto spot.
			if (isAutoActivation
					|| (prevState == SessionState.AUTO_SPOT_PROCESSING && state == SessionState.READY)
					|| (prevState == SessionState.INITIALIZATION && state == SessionState.DEACTIVATED)
					|| (prevState == SessionState.INITIALIZATION && state == SessionState.NO_DATA))
			{
				runPendingTasks();
			} else if (state == SessionState.FINISHED)
			{
				cancelPendingTasks();
			}
		}
	}

	/**
	 * Posted rather than run inline, so the replay happens after setState returns. Spot requests
	 * are replayed before eCPM requests, each in arrival order. showSpot and obtainEcpm never add
	 * to these queues, so iterating them here is not disturbed.
	 */
	private void runPendingTasks()
	{
		Logger.debug("Run pending tasks");
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Calls showSpot directly rather than showOrQueueSpot, so a replayed request that
				// is blocked is skipped rather than queued again.
				for (PendingSpotRequest request : pending)
					showSpot(request.spotType, request.spotName, request.listener);
				pending.clear();

				for (PendingEcpmRequest r : pendingEcpm)
					obtainEcpm(r.spotType, r.spotName, r.ecpmListener);
				pendingEcpm.clear();
			}
		});
	}

	/**
	 * Runs on the thread that called setState. Queued spot listeners get onSpotCancelled, and every
	 * queued eCPM listener gets 0.0, so those listeners must be non-null.
	 */
	private void cancelPendingTasks()
	{
		Logger.debug("Cancel pending tasks");
		for (PendingSpotRequest request : pending)
		{
			// Spot listeners may be null and are skipped, but eCPM listeners are called directly.
			if (request.listener != null)
				request.listener.onSpotCancelled(request.spotType, request.spotName);
		}
		pending.clear();

		for (PendingEcpmRequest r : pendingEcpm)
			r.ecpmListener.onValue(r.spotType, r.spotName, 0.0);
		pendingEcpm.clear();
	}

	/**
	 * False during startup, auto processing, and while an AUTO creative is on screen. NO_DATA,
	 * DEACTIVATED and FINISHED count as active, so calls then go straight to showSpot or
	 * obtainEcpm, which skip them.
	 */
	private boolean isSessionActive()
	{
		SessionState s = getState();
		return s != SessionState.EMPTY
				&& s != SessionState.INITIALIZATION
				&& s != SessionState.AUTO_SPOT_PROCESSING
				&& !(s == SessionState.ON_SCREEN && currentCreative != null
						&& currentCreative.getMessageInfo().getSpotType() == SpotType.AUTO);
	}

	/**
	 * While the session is inactive the request is queued, and nothing reaches the listener until
	 * setState replays or cancels it.
	 */
	public void showOrQueueSpot(SpotType spotType, String spotName, AdEventListener listener)
	{
		if (!isSessionActive())
		{
			pending.add(new PendingSpotRequest(spotType, spotName, listener));
			Logger.debug("Pending activation is added");
		} else
		{
			showSpot(spotType, spotName, listener);
		}
	}

	public void obtainEcpmOrQueue(SpotType spotType, String spotName, ValueListener ecpmListener)
	{
		if (!isSessionActive())
		{
			pendingEcpm.add(new PendingEcpmRequest(spotType, spotName, ecpmListener));
			Logger.debug("Pending ecpm task is added");
		} else
		{
			obtainEcpm(spotType, spotName, ecpmListener);
		}
	}

	/**
	 * Removes by listener identity without calling onSpotCancelled; passing null removes the
	 * requests that were queued with a null listener.
	 */
	public void cancelPendingSpots(AdEventListener listener)
	{
		if (pending == null || pending.isEmpty())
			return;

		Iterator<PendingSpotRequest> iter = pending.iterator();
		while (iter.hasNext())
		{
			PendingSpotRequest s = iter.next();
			if (s.listener == listener)
				iter.remove();
		}
	}

	/**
	 * Skipping an AUTO spot also ends auto processing, and that move to READY replays the queued
	 * requests.
	 */
	private void notifySpotSkipped(AdEventListener listener, SpotType spot, String name)
	{
		if (spot == SpotType.AUTO && getState() == SessionState.AUTO_SPOT_PROCESSING)
			setState(SessionState.READY);

		if (listener != null)
			listener.onSpotSkipped(spot, name);
	}

	/**
	 * Posted so the skip arrives after showSpot returns, on the handler's thread.
	 */
	private void postSpotSkipped(final AdEventListener listener, final SpotType spot, final String name)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				notifySpotSkipped(listener, spot, name);
			}
		});
	}

	private boolean showCreative(ShowRequest request, AdEventListener listener)
	{
		return displayCreative(request, false, listener);
	}

	/**
	 * Reuses the listener of the creative already on screen; the state is already ON_SCREEN, so
	 * only currentCreative is replaced.
	 */
	public boolean showNestedCreative(ShowRequest request)
	{
		return displayCreative(request, true, currentListener);
	}

	private boolean displayCreative(ShowRequest request, boolean useAnimation, AdEventListener listener)
	{
		boolean result = false;
		MessageInfo messageInfo = request.getMessageInfo();
		final Activity a = activityRef.get();

		// The request becomes current and the state ON_SCREEN before the activity check, so when
		// no activity is attached the request stays for restoreMessage to show later.
		currentCreative = request;
		currentListener = listener;
		setState(SessionState.ON_SCREEN);
		if (a != null)
		{
			if (currentCreative.getMessageInfo().getEvent().getSpotType() == SpotType.AD)
				adDisplayed = true;

			ActivityHelper.trackActivity(a);
			int orientation = -1;
			// Maps Configuration values to the extra: portrait gives 1, landscape gives 0, and
			// anything else, such as the 0 set for non-graphic creatives, gives -1.
			if (request.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
				orientation = 1;
			else if (request.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
				orientation = 0;

			Intent message = new Intent(a, MessageActivity.class);
			message.putExtra("orientation", orientation);
			if (useAnimation)
				message.putExtra("is_nested_creative", true);
			a.startActivity(message);

			if (messageInfo.getEvent().getSpotType() == SpotType.AD)
				sessionStats.markAdShown();

			// The flag lives on the request, so re-showing the same request from restoreMessage
			// does not record a second impression.
			if (!request.isImpressionRecorded())
			{
				statisticsSender.trackEvent(messageInfo, request.getCreative(), "_db0ab7c959c027987ac120a6f8ddf73e");
				request.setImpressionRecorded(true);
			}

			if (listener != null)
				listener.onMessageShown(messageInfo.getSpotType(), messageInfo.getSpotName());
			result = true;
		}

		return result;
	}

	private void restoreMessage()
	{
		Activity a = activityRef.get();
		// Skipped when the attached activity is MessageActivity itself, so the message screen does
		// not open another copy of itself.
		if (getState() == SessionState.ON_SCREEN && a != null && !(a instanceof MessageActivity)
				&& currentCreative != null)
		{
			Logger.debug("Restore message on screen");
			showCreative(currentCreative, currentListener);
		}
	}

	private void logSessionInfo()
	{
		if (Logger.isEnabled())
		{
			Logger.info("Session: %d", sessionStats.getSessionCount());
			Logger.debug("API KEY : %s", credentials.getApiKey());
		}
	}

	private void sendSessionStart()
	{
		if (!sessionStats.isSessionStarted())
			statisticsSender.sendDownload();
	}

	private void trackSpotRequest(String spotName, SpotType type, boolean hasConnection)
	{
		statisticsSender.sendMissed(spotName, type, hasConnection);
	}

	private void trackSpotSkip(String spotName, SpotType type, boolean hasConnection)
	{
		statisticsSender.sendEmpty(spotName, type, hasConnection);
	}

	private void notifyStateChanged(SessionState newState, SessionState oldState)
	{
		if (stateListener != null)
			stateListener.onStateChanged(newState, oldState);
	}

	/**
	 * Carries the queued requests and the messages flag into the next session's constructor; the
	 * getters return the live lists so callers can fill them.
	 */
	public static class SessionRestoreData
	{
		private List<PendingSpotRequest> pendingSpots = new LinkedList<>();
		private List<PendingEcpmRequest> pendingEcpms = new LinkedList<>();
		private boolean messagesEnabled = true;

		public List<PendingSpotRequest> getPendingSpots()
		{
			return pendingSpots;
		}

		public List<PendingEcpmRequest> getPendingEcpms()
		{
			return pendingEcpms;
		}

		public boolean isMessagesEnabled()
		{
			return messagesEnabled;
		}

		public void setMessagesEnabled(boolean value)
		{
			messagesEnabled = value;
		}
	}

	/**
	 * Holds the arguments of an obtainEcpmOrQueue call until it is replayed or answered with 0.0.
	 */
	public static class PendingEcpmRequest
	{
		public SpotType spotType;
		public String spotName;
		public ValueListener ecpmListener;

		public PendingEcpmRequest(SpotType spot, String name, ValueListener listener)
		{
			spotType = spot;
			spotName = name;
			ecpmListener = listener;
		}
	}

	/**
	 * Holds the arguments of a showOrQueueSpot call until it is replayed, cancelled, or removed by
	 * cancelPendingSpots.
	 */
	public static class PendingSpotRequest
	{
		public SpotType spotType;
		public String spotName;
		public AdEventListener listener;

		public PendingSpotRequest(SpotType spot, String name, AdEventListener l)
		{
			spotType = spot;
			spotName = name;
			listener = l;
		}
	}
}
