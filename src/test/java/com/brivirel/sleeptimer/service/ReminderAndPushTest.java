/*
 * Covers the daily reminder, its refresh on system time changes and push notifications. run sends
 * ReminderService an action and handles it on the test thread. The alarm and the notification can
 * then be read straight from the shadowed system services. "refresh" schedules or cancels the next
 * alarm from the saved days and minute. "remind" posts notification 555 unless an activity is
 * started, and in both cases schedules the next alarm. MessagingService turns a message body into
 * notification 999.
 */
package com.brivirel.sleeptimer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.TestApps;
import com.brivirel.sleeptimer.activity.MainActivity;
import com.brivirel.sleeptimer.data.WeekDays;
import com.brivirel.sleeptimer.receiver.TimeChangesReceiver;
import com.brivirel.sleeptimer.util.SettingsPrefs;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/**
 * The daily reminder (alarm and notification), its rescheduling on system time changes, and push
 * messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAndPushTest {

    private App app;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        TestApps.restart(app);
        // Shadowed AlarmManager exposing the alarms scheduled by ReminderService, and the system
        // notification manager read through its shadow.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void run(String action) {
        // Builds the intent service and handles the intent synchronously, so its effects are in
        // place when run returns.
        Intent intent = new Intent(app, ReminderService.class).setAction(action);
        Robolectric.buildIntentService(ReminderService.class, intent).create().handleIntent();
    }

    @Test
    public void refreshSetsAnExactAlarmForTheNextChosenDayAtTheChosenMinute() {
        WeekDays days = new WeekDays();
        days.setDayEnabled(Calendar.WEDNESDAY, true);
        SettingsPrefs.setReminderDays(days);
        // The reminder time is given in minutes after midnight: 7 × 60 + 15 = 435 is 07:15.
        SettingsPrefs.setReminderTime(7 * 60 + 15);

        run("refresh");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(Calendar.WEDNESDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
        // The alarm must lie in the future but within one week, 7 × 24 × 3600 × 1000 = 604,800,000
        // ms, with Wednesday as the only enabled day.
        assertTrue(alarm.getTriggerAtMs() >= System.currentTimeMillis());
        assertTrue(alarm.getTriggerAtMs() < System.currentTimeMillis() + 7 * 24 * 3600 * 1000L);
    }

    @Test
    public void refreshWithoutAnyDayCancelsTheAlarm() {
        // With the settings left after the restart, refresh schedules an alarm, so the later null
        // proves a cancel.
        run("refresh");
        assertTrue(alarms.getNextScheduledAlarm() != null);

        // An empty WeekDays has no day enabled, so refresh leaves no alarm scheduled.
        SettingsPrefs.setReminderDays(new WeekDays());
        run("refresh");

        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void remindPostsTheNotificationOpeningTheAppAndSchedulesTheNext() throws Exception {
        run("remind");

        Notification notification = shadowOf(notifications).getNotification(555);
        assertEquals(app.getString(R.string.notif_reminder_title), shadowOf(notification).getContentTitle().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // start_from 1 marks a launch from the notification.
        assertEquals(1, opens.getIntExtra("start_from", 0));
        assertTrue(alarms.getNextScheduledAlarm() != null);

        // In the foreground: no notification, the next one is still scheduled.
        notifications.cancelAll();
        // Clearing the scheduled alarms makes the later non-null check prove that this second
        // remind scheduled a new one.
        alarms.getScheduledAlarms().clear();
        // Sets the static startedCount to 1 so the app counts as in the foreground.
        TestApps.setField(com.brivirel.sleeptimer.activity.BaseActivity.class, null, "startedCount", 1);
        run("remind");
        assertNull(shadowOf(notifications).getNotification(555));
        assertTrue(alarms.getNextScheduledAlarm() != null);
    }

    @Test
    public void aTimeChangeRefreshesTheReminder() {
        // BOOT_COMPLETED stands for any time change here; the receiver only starts the service and
        // does not run it.
        new TimeChangesReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ReminderService.class.getName(), started.getComponent().getClassName());
        assertEquals("refresh", started.getAction());
    }

    @Test
    public void aPushMessageShowsItsBodyAndOpensTheApp() {
        // Builds the messaging service directly; messages are handed to onMessageReceived as the
        // push library would deliver them.
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        // A data-only message has nothing to show.
        service.onMessageReceived(new RemoteMessage(null));
        assertNull(shadowOf(notifications).getNotification(999));

        // A message with a body is shown under the app name as title, with the body as text, and
        // opens MainActivity like the reminder does.
        service.onMessageReceived(new RemoteMessage("New sounds in the store"));

        Notification notification = shadowOf(notifications).getNotification(999);
        assertEquals("New sounds in the store", shadowOf(notification).getContentText().toString());
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(1, opens.getIntExtra("start_from", 0));
    }
}
