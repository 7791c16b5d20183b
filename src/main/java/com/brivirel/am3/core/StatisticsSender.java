/*
 * Reports analytics events through ConfigLoader.sendEvent, using the session's credentials. Each
 * method builds a JSONObject with opaque keys and runs the send as a bolts Task on Am3Sdk's cached
 * executor. Events that carry a count first load the matching Spot row through SpotDao on the
 * DATABASE serial queue, and only a successful load reaches the continuation that fills in the
 * count and sends. sendRequest returns the response's am_error value, which is -1 when that value
 * is absent or the response is not JSON.
 */
package com.brivirel.am3.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.brivirel.am3.db.SpotDao;
import com.brivirel.am3.model.Event;
import com.brivirel.am3.model.MessageInfo;
import com.brivirel.am3.model.Spot;
import com.brivirel.am3.model.SpotType;
import com.brivirel.am3.model.action.Action;
import com.brivirel.am3.rule.model.StingyRule;
import com.brivirel.am3.task.SerialTask;
import com.brivirel.am3.util.DeviceInfo;
import com.brivirel.am3.util.IoUtils;
import com.brivirel.am3.util.Logger;
import com.brivirel.am3.util.StingyCheck;
import com.brivirel.am3.util.TaskQueues;
import com.brivirel.relaxing.sounds.sleep.timer.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import bolts.Continuation;
import bolts.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsSender {
    public static boolean initialized;
    private SessionManager session;

    public StatisticsSender(SessionManager session) {
        this.session = session;
    }

    /**
     * Sends the event with no payload, so the loader receives null data.
     */
    public void sendAppStart() {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
                sendRequest(null, "appStart");
                return null;
            }
        }, getExecutor());
    }

    public void sendSessionStart() {
        // Session number and start time are read on the calling thread, so they reflect the moment
        // of the call. The start time is divided by 1000, turning milliseconds into seconds.
        final JSONObject json = new JSONObject();
        try {
            json.put("_e8770c2d6136d928ba6c5ffd47d33754", session.getSessionStats().getSessionNumber());
            json.put("_50c980ce7595711dffff3df547e44605", session.getSessionStats().getSessionStartTime() / 1000);
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with whatever fields were
            // added.
            Logger.error(e);
        }
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
                sendRequest(json, "sessionStart");
                return null;
            }
        }, getExecutor());
    }

    public void sendDeviceInfo() {
        final JSONObject json = new JSONObject();
        final Context context = Am3Sdk.getApplication();
        final StingyRule stingyRule = (StingyRule) session.getConfig().getExperiment("stingyUsers");
        try {
            json.put("_f173141a637d6919cf9765d9ac5f0a63", session.getSessionStats().getFirstSessionTime() / 1000);
        } catch (JSONException e) {
            Logger.error(e);
        }
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
                // Package info, the stingy-user check and the screen size are gathered on the
                // executor thread, not the caller's.
                DeviceInfo info = DeviceInfo.getInstance();
                PackageInfo packageInfo = info.getPackageInfo();
                json.put("_3ed68f987cde2c1df7309bd72e663ac9", StingyCheck.isStingy(context, stingyRule, info));
                json.put("_b491a8a0c268139dc1953af662c23768", packageInfo.firstInstallTime / 1000);
                json.put("_24a1263be71db664e3d07de0ee034b2c", packageInfo.lastUpdateTime / 1000);
                // Sends true only when the installed version code equals the last version code
                // recorded in the session stats.
                json.put("_d0a85fdb42458739c3be2339226fe10c", info.getVersionCode() == session.getSessionStats().getLastVersionCode());
                json.put("_cd4995b14b29ffaaddab987d85f488fb", session.getSessionStats().getLastSessionTime() / 1000);
                json.put("_4d33c0ae3fad1c7eaeb8b3d626b43249", info.getLocale());
                json.put("_bed9c2ea99a50f4249584df4f6dc3431", Build.ID);
                json.put("_5487956db0c086192bc9d8bb4cee8895", Build.MANUFACTURER);
                json.put("_602b033512dc04fda08a94302ce75795", Build.BRAND);
                json.put("_7d7a9522f1b6d89cbc2a75c350b897dc", getScreenSize(context));

                sendRequest(json, "deviceInfo");
                return null;
            }
        }, getExecutor());
    }

    /**
     * The statistics string is parsed into a nested JSONObject inside the continuation. If it is
     * not valid JSON object text, the continuation throws, the task faults and nothing is sent.
     */
    public void sendStatistics(final MessageInfo messageInfo, final String statistics) {
        final JSONObject json = new JSONObject();
        try {
            json.put("_e8770c2d6136d928ba6c5ffd47d33754", session.getSessionStats().getSessionNumber());
        } catch (JSONException e) {
            Logger.error(e);
        }
        loadCounter(messageInfo.getEvent().getCounterKey()).onSuccess(new Continuation<Spot, Object>() {
            @Override
            public Object then(Task<Spot> task) throws Exception {
                Spot event = task.getResult();
                json.put("_8038afedb5daa222b23f6be0b6f00b95", messageInfo.getSpotType().getTypeName());
                json.put("_a4fea73c3bf1e267ebe8cbbba0944582", messageInfo.getSpotName());
                json.put("_ea4c4178a9fc563ef0df35642b8d3c59", new JSONObject(statistics));
                // When the counter has no row yet, the count defaults to 1. Otherwise the stored
                // total is sent.
                int count = (event != null) ? event.getTotalCount() : 1;
                json.put("_fd9f91a7de2831ea452e1bc5d55f6178", count);
                sendRequest(json, "statistics");
                return null;
            }
        }, getExecutor());
    }

    /**
     * Only messages that appear as keys in the action's statistics map are reported, and the
     * mapped value is sent as the statistics JSON. A null or empty map, or an unmapped message,
     * sends nothing.
     */
    public void trackEvent(MessageInfo messageInfo, Action action, String message) {
        Map<String, String> map = action.getStatisticsMap();
		if (map == null || map.isEmpty()) {
			return;
		}
		String value = map.get(message);
		if (value != null) {
			sendStatistics(messageInfo, value);
		}
	}

    public void sendDownload() {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                // The flag is set before the request and reset when the request fails. Example: a
                // response of {"am_error":0} leaves it true, while a response without am_error
                // gives -1 and clears it.
                session.getSessionStats().setDownloadSent(true);
                try {
                    int res = sendRequest(null, "download");
                    if (res != 0) {
                        session.getSessionStats().setDownloadSent(false);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                    session.getSessionStats().setDownloadSent(false);
                }
                return null;
            }
        }, getExecutor());
    }

    public void sendMissed(final String name, final SpotType type, boolean countMiss) {
        sendEventStat(name, type, "missed", countMiss);
    }

    public void sendEmpty(final String name, final SpotType type, boolean countEmpty) {
        sendEventStat(name, type, "empty", countEmpty);
    }

    /**
     * For AD spots the counter key uses "*", so every ad spot reads one shared counter, while the
     * JSON still carries the real name.
     */
    private void sendEventStat(final String name, final SpotType type, final String statName, final boolean countStat) {
        final String spotName = (type == SpotType.AD) ? "*" : name;
        final JSONObject json = new JSONObject();
        try {
            json.put("_e8770c2d6136d928ba6c5ffd47d33754", session.getSessionStats().getSessionNumber());
        } catch (JSONException e) {
            Logger.error(e);
        }
        loadCounter(Event.buildKey(type, spotName)).onSuccess(new Continuation<Spot, Object>() {
            @Override
            public Object then(Task<Spot> task) throws Exception {
                Spot spot = task.getResult();
                json.put("_a4fea73c3bf1e267ebe8cbbba0944582", name);
                json.put("_8038afedb5daa222b23f6be0b6f00b95", type.getTypeName());
                // Example: a stored total of 4 with countStat false sends 5. With no row and
                // countStat true, it sends 0.
                int count = (spot != null) ? spot.getTotalCount() : 0;
                if (!countStat) {
                    count += 1;
                }
                json.put("_fd9f91a7de2831ea452e1bc5d55f6178", count);
                sendRequest(json, statName);
                return null;
            }
        }, getExecutor());
    }

    private int sendRequest(JSONObject data, String event) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        int errorCode = -1;
        try {
            AdSettings credentials = session.getCredentials();
            // If sendEvent throws, the exception propagates to the task, so the -1 initial value
            // is returned only if parsing yields it.
            String result = Am3Sdk.getConfigLoader().sendEvent(event, credentials, data);
            errorCode = parseErrorCode(result);
            Logger.debug("[%d] {%s} is sent", errorCode, event);
        } finally {
            IoUtils.close(null);
        }
        return errorCode;
    }

    /**
     * Reads run on the same TaskQueues.DATABASE queue that StatisticsStore uses for its writes. A
     * null result means no row exists for the key and user, and callers handle that.
     */
    private Task<Spot> loadCounter(final String key) {
        return Task.call(new SerialTask<Spot>(TaskQueues.DATABASE.get()) {
            @Override
            public Spot execute() {
                return SpotDao.load(key, session.getCredentials().getUserId());
            }
        }, getExecutor());
    }


    private int parseErrorCode(String result) {
        int error = -1;
        try {
            // optInt falls back to -1 when am_error is missing, and it also converts a numeric
            // string value.
            error = new JSONObject(result).optInt("am_error", -1);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return error;
    }

    private String getScreenSize(Context context) {
        int width = 0;
        int height = 0;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // From API 17, getRealMetrics gives the full display size including system bars. Older
        // versions reach getRawWidth and getRawHeight through reflection, and if that fails the
        // size stays 0x0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);
            width = dm.widthPixels;
            height = dm.heightPixels;
        } else{
            try {
                Method getWidth = Display.class.getMethod("getRawWidth");
                Method getHeight = Display.class.getMethod("getRawHeight");
                width = (Integer)(getWidth.invoke(display));
                height = (Integer)(getHeight.invoke(display));
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        // Orientation is normalised so the result does not depend on rotation. A 1080x1920 display
        // gives "1080x1920" on a phone and "1920x1080" on a tablet.
        boolean isTablet = context.getResources().getBoolean(R.bool.am3g_is_tablet);
		if (isTablet) {
			return Math.max(width, height) + "x" + Math.min(width, height);
		} else {
			return Math.min(width, height) + "x" + Math.max(width, height);
		}
	}

	/**
	 * Every send and counter load is submitted to the cached pool, so separate events may run at
	 * the same time and reach the server in any order.
	 */
	private Executor getExecutor() {
		return Am3Sdk.getCachedExecutor();
	}

}
