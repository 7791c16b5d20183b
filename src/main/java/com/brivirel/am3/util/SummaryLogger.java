/*
 * Formats spot and campaign counters, and tagged messages, into multi-line verbose log entries.
 * Both dump methods build their text only when Logger is enabled, so the getters are not called
 * otherwise. The text is still dropped unless minLevel allows VERBOSE. Times go through one lazily
 * created shared DateFormat under a lock, and 0 is shown as "0".
 */
package com.brivirel.am3.util;

import com.brivirel.am3.model.Campaign;
import com.brivirel.am3.model.Spot;

import java.text.DateFormat;
import java.util.Date;

public class SummaryLogger {

    public static void dump(Spot spot) {
        if (Logger.isEnabled()) {
            StringBuilder log = new StringBuilder();
            log.append("------ spot summary ---------------------");
            if (spot == null) {
                log.append("\n<empty>");
            } else {
                log.append("\n|    spot key :    ").append(spot.getKey());
                log.append("\n|    calls :   ").append(spot.getTotalCount());
                log.append("\n|    shows :   ").append(spot.getShowCount());
                log.append("\n|    calls in version :    ").append(spot.getVersionCount());
                log.append("\n|    shows in version :    ").append(spot.getVersionShowCount());
                log.append("\n|    app version :    ").append(spot.getVersionCode());
                log.append("\n|    session of last show :    ").append(spot.getLastSessionNumber());
                log.append("\n|    time of last show :   ").append(formatTime(spot.getLastShowTime()));
            }
            log.append("\n-----------------------------------------");
            // The whole text is passed as the format with no arguments, so % signs in values are
            // printed as they are.
            Logger.verbose(log.toString());
        }
    }

    public static void dump(Campaign campaign) {
        if (Logger.isEnabled()) {
            StringBuilder log = new StringBuilder();

            log.append("------ campaign summary ---------------------");
            if (campaign == null) {
                log.append("\n<empty>");
            } else {
                log.append("\n|    campaign id :    ").append(campaign.getId());
                log.append("\n|    campaign actionType :    ").append(campaign.getActionType().getValue());
                log.append("\n|    recipient app id :    ").append(campaign.getRecipientAppId());
                log.append("\n|    clicks :    ").append(campaign.getActionCount());
                log.append("\n|    clicks in version :    ").append(campaign.getVersionActionCount());
                log.append("\n|    app version for clicks :    ").append(campaign.getActionVersionCode());
                log.append("\n|    date of last click :    ").append(formatTime(campaign.getLastActionTime()));
                log.append("\n|    shows :    ").append(campaign.getImpressionCount());
                log.append("\n|    shows in version :    ").append(campaign.getVersionImpressionCount());
                log.append("\n|    app version for shows :    ").append(campaign.getImpressionVersionCode());
                log.append("\n|    date of last show :    ").append(formatTime(campaign.getLastImpressionTime()));
            }
            log.append("\n-----------------------------------------------");
            Logger.verbose(log.toString());
        }
    }

    public static void log(String message) {
        Logger.verbose(message);
    }

    public static void log(String tag, String messageKey, Object... messageValues) {
        // messageKey carries the placeholders for messageValues; for example, key "n=%d" with 5
        // logs "   {t}  [n=5]".
        Logger.verbose("   {" + tag + "}  [" + messageKey + "]", messageValues);
    }

    /**
     * A single int or long argument selects this overload rather than the varargs one, because
     * widening is preferred over varargs. The value is formatted as a date, so the key needs %s to
     * show it; for example, 0 prints "0".
     */
    public static void log(String tag, String messageKey, long messageValueTime) {
        Logger.verbose("   {" + tag + "}  [" + messageKey + "]", formatTime(messageValueTime));
    }

    private static DateFormat dateFormat;

    /**
     * Synchronized because the shared DateFormat is not thread-safe. The instance is created once,
     * with short date and long time in the default locale, and later locale changes do not affect
     * it.
     */
    private synchronized static String formatTime(long time) {
        if (time == 0) {
            return "0";
        }
        if (dateFormat == null) {
            dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
        }
        return dateFormat.format(new Date(time));
    }

}
