/*
 * Drives the notifications plug-in through Android's alarm path under Robolectric. Each Schedule
 * call sets an alarm; fire delivers the alarm to the receiver and runs the main looper; the
 * notification manager's shadow then shows what was posted. Setup grants the notification
 * permission, opens the game, then creates the manager and a game channel that every test posts
 * to. The tests cover channels and each notification kind, including basic, image, countdown,
 * static and dynamic progress, and repeating. They also cover removal, the receiver's handling of
 * unreadable intents, and reading the id of the notification that opened the game.
 */
package com.sytera.avnotificationssdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drasaza.GameStart;
import com.drasaza.Splash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AVNotificationsManagerTest
{
    /**
     * One day is 86,400,000 ms, the interval expected for a repeat of 1.0 days.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private Application app;
    private AVNotificationsManager manager;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager shown;

    @Before
    public void openGame() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        // Granted first, so notificationPermission reads true once Create has run.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        GameStart.openGame(GameStart.launcherIntent());
        manager = new AVNotificationsManager();
        manager.Create();
        manager.CreateNotificationChannel("game", "Game", "Game news");
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Delivers the next alarm as Android would, and gives what stands shown under the id. */
    private Notification fire(int notifId)
    {
        // Only the earliest pending alarm fires; idling the main looper lets the broadcast reach
        // the receiver before the shown notification is read.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when nothing is shown under the id, which some tests use to prove that a
        // notification was dropped.
        return shown.getNotification(notifId);
    }

    private int drawable(String name)
    {
        // Looks up a drawable's resource id by its name, giving 0 when there is none.
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    private static String text(Notification notification, String key)
    {
        CharSequence value = notification.extras.getCharSequence(key);
        // Extras may hold styled text, so the value is turned into a plain String for comparison;
        // a missing key gives null.
        return value == null ? null : value.toString();
    }

    @Test
    public void createsOneChannelAndSeveralAtOnce()
    {
        AVNotificationsManager.AVChannel news = new AVNotificationsManager.AVChannel();
        news.channelId = "news";
        news.channelName = "News";
        news.channelDescription = "What is new";
        AVNotificationsManager.AVChannel prizes = new AVNotificationsManager.AVChannel();
        prizes.channelId = "prizes";
        prizes.channelName = "Prizes";
        prizes.channelDescription = "Prizes won";
        manager.CreateNotificationChannels(new AVNotificationsManager.AVChannel[] {news, prizes});

        assertTrue(AVNotificationsManager.notificationPermission);
        // Three channels: the game channel from setup plus the two created here.
        assertEquals(3, shown.getNotificationChannels().size());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel game = notifications.getNotificationChannel("game");
        assertEquals("Game news", game.getDescription());
        // The game channel is created with high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, game.getImportance());
        assertEquals("Prizes", notifications.getNotificationChannel("prizes").getName().toString());
    }

    @Test
    public void basicNotificationIsScheduledThenPostedWithIconsAndLaunchIntent()
    {
        long before = System.currentTimeMillis();
        manager.ScheduleBasicNotification("game", 7, "Ride", "Come back", 60);

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The delay is in seconds, so the trigger must fall between the call time plus 60,000 ms
        // and the current time plus 60,000 ms.
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);

        Notification notification = fire(7);
        assertEquals("game", notification.getChannelId());
        assertEquals("Ride", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Come back", text(notification, Notification.EXTRA_TEXT));
        assertEquals("Come back", text(notification, Notification.EXTRA_BIG_TEXT));
        // The icons come from the drawables named notification_icon_small and
        // notification_icon_large.
        assertEquals(drawable("notification_icon_small"), notification.getSmallIcon().getResId());
        assertEquals(drawable("notification_icon_large"), notification.getLargeIcon().getResId());
        // A tap opens Splash with the notification id as the NotifId extra; that extra is how the
        // game later learns which notification opened it.
        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
        assertEquals(7, launch.getIntExtra("NotifId", -1));
    }

    @Test
    public void basicAndImageNotificationsRepeatEveryRepeatDays()
    {
        manager.ScheduleBasicNotificationRepeating("game", 1, "Daily", "Daily ride", 10, 1.0);
        manager.ScheduleImageNotificationRepeating("game", 2, "Weekly", "Weekly ride", 20, 0.5, "notification_icon_large");

        // The repeat argument is in days: 1.0 gives a one-day interval and 0.5 gives half a day.
        assertEquals(DAY_MS, alarms.getScheduledAlarms().get(0).getIntervalMs());
        assertEquals(DAY_MS / 2, alarms.getScheduledAlarms().get(1).getIntervalMs());
        assertEquals("Daily ride", text(fire(1), Notification.EXTRA_TEXT));
        assertEquals("Weekly ride", text(fire(2), Notification.EXTRA_TEXT));
        // Both alarms are still scheduled after they fire, because repeating alarms stay set.
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void imageNotificationShowsTheNamedResourceAndNothingForAnUnknownName()
    {
        manager.ScheduleImageNotification("game", 3, "Look", "New bike", 0, "notification_icon_large");
        Notification notification = fire(3);
        // The image notification uses the big picture style and carries a picture.
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE_ICON));

        manager.ScheduleImageNotification("game", 4, "Look", "New bike", 0, "no_such_image");
        // An unknown image name gives no notification, only a logged error.
        assertNull(fire(4));
        assertTrue(loggedError("the intended Image resource cannot be found"));
    }

    @Test
    public void countdownRemovedAtCompletionTimesOut()
    {
        // After the zero delay come a 90-second countdown, removal at completion, and no
        // completion text.
        manager.ScheduleCountdownNotification("game", 5, "Race", "Starts soon", 0, 90, true, null);
        long before = System.currentTimeMillis();
        Notification notification = fire(5);

        // Removal at completion is done with a 90,000 ms timeout on the notification itself, so no
        // further alarm is scheduled.
        assertEquals(90000, notification.getTimeoutAfter());
        assertTrue(notification.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
        assertTrue(notification.extras.getBoolean(Notification.EXTRA_CHRONOMETER_COUNT_DOWN));
        // when is the countdown's end, about 90 s after firing, and the chronometer counts down to
        // it.
        assertTrue(notification.when >= before + 90000 && notification.when <= System.currentTimeMillis() + 90000);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void countdownWithContentAtCompletionSchedulesThatContentForItsEnd()
    {
        manager.ScheduleCountdownNotification("game", 6, "Race", "Starts soon", 0, 90, false, "Race is on");
        long before = System.currentTimeMillis();
        // Without removal the timeout is 0. A second alarm is set for the countdown's end with
        // Type 0, which the receiver shows as a basic notification. It replaces the countdown
        // under the same id with the completion text.
        assertEquals(0, fire(6).getTimeoutAfter());

        ScheduledAlarm completion = alarms.peekNextScheduledAlarm();
        assertTrue(completion.getTriggerAtMs() >= before + 90000);
        Intent scheduled = shadowOf(completion.operation).getSavedIntent();
        assertEquals(0, scheduled.getIntExtra("Type", -1));
        Notification notification = fire(6);
        assertEquals("Race is on", text(notification, Notification.EXTRA_TEXT));
        assertFalse(notification.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
    }

    @Test
    public void staticProgressIsAPercentageClampedTo100()
    {
        // Progress is given as a fraction: 0.42 shows as 42 of 100 with "42%" as subtext. Values
        // above 1 clamp to 100 and values below 0 clamp to 0.
        manager.ScheduleStaticProgressNotification("game", 8, "Upgrade", "Building", 0, 0.42f);
        Notification notification = fire(8);
        assertEquals(42, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("42%", text(notification, Notification.EXTRA_SUB_TEXT));

        manager.ScheduleStaticProgressNotification("game", 8, "Upgrade", "Building", 0, 1.7f);
        assertEquals(100, fire(8).extras.getInt(Notification.EXTRA_PROGRESS));
        manager.ScheduleStaticProgressNotification("game", 8, "Upgrade", "Building", 0, -0.3f);
        assertEquals(0, fire(8).extras.getInt(Notification.EXTRA_PROGRESS));
    }

    @Test
    public void dynamicProgressFollowsItsWindowAndSchedulesTheNextUpdate()
    {
        long now = System.currentTimeMillis();
        // The window began 25 s ago and ends 75 s from now, so 25 of its 100 s have passed.
        // Progress is 25, or 26 if a second ticks by before firing.
        manager.ScheduleDynamicProgressNotification("game", 9, "Repair", "Fixing", 0, now - 25000, now + 75000, false, "Fixed");
        Notification notification = fire(9);

        int progress = notification.extras.getInt(Notification.EXTRA_PROGRESS);
        assertTrue(progress >= 25 && progress <= 26);
        assertEquals(progress + "%", text(notification, Notification.EXTRA_SUB_TEXT));
        // when is set to the window's end.
        assertEquals(now + 75000, notification.when);
        // The next update is due within 10 s of firing. It carries Type 4 and the window start, so
        // the update can work out progress again.
        ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertTrue(next.getTriggerAtMs() <= System.currentTimeMillis() + 10000);
        assertTrue(next.getTriggerAtMs() >= now + 10000);
        Intent update = shadowOf(next.operation).getSavedIntent();
        assertEquals(4, update.getIntExtra("Type", -1));
        assertEquals(now - 25000, update.getLongExtra("ProgressStart", 0));
    }

    @Test
    public void dynamicProgressAtCompletionShowsItsContentOrIsRemoved()
    {
        long now = System.currentTimeMillis();
        // A window that has already ended shows 100 with its completion text and no chronometer,
        // and schedules nothing further.
        manager.ScheduleDynamicProgressNotification("game", 10, "Repair", "Fixing", 0, now - 20000, now - 1000, false, "Fixed");
        Notification done = fire(10);
        assertEquals(100, done.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("Fixed", text(done, Notification.EXTRA_BIG_TEXT));
        assertFalse(done.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // With removal at completion, an ended window posts nothing at all.
        manager.ScheduleDynamicProgressNotification("game", 10, "Repair", "Fixing", 0, now - 20000, now - 1000, true, "Fixed");
        assertNull(fire(10));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void removalCancelsShownAndPendingNotifications()
    {
        // After these steps, 11 and 12 are shown and 11, 13 and 14 are pending, so 11 is both
        // shown and pending.
        manager.ScheduleBasicNotification("game", 11, "A", "a", 0);
        manager.ScheduleBasicNotification("game", 12, "B", "b", 0);
        fire(11);
        fire(12);
        manager.ScheduleBasicNotification("game", 11, "A", "a", 600);
        manager.ScheduleBasicNotification("game", 13, "C", "c", 600);
        manager.ScheduleBasicNotification("game", 14, "D", "d", 600);

        // Removing 11 clears it from the screen and cancels its pending alarm, which leaves the
        // alarms for 13 and 14.
        manager.RemoveNotification(11);
        assertNull(shown.getNotification(11));
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Removes the shown 12 and the pending 13, which leaves only the alarm for 14.
        manager.RemoveNotifications(new int[] {12, 13});
        assertEquals(0, shown.size());
        assertEquals(1, alarms.getScheduledAlarms().size());

        manager.ScheduleBasicNotification("game", 15, "E", "e", 0);
        fire(15);
        // Clears everything shown and every pending alarm.
        manager.RemoveAllNotifications();
        assertEquals(0, shown.size());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void receiverRemovesOnTypeFiveAndIgnoresIntentsItCannotRead()
    {
        manager.ScheduleBasicNotification("game", 16, "A", "a", 0);
        fire(16);
        AVNotificationsAlarmReceiver receiver = new AVNotificationsAlarmReceiver();
        // Type 5 makes the receiver cancel the notification under NotifId.
        receiver.onReceive(app, new Intent(app, AVNotificationsAlarmReceiver.class).putExtra("Type", 5).putExtra("NotifId", 16));
        assertEquals(0, shown.size());

        // With no Type extra the receiver logs an error and returns. A Type 0 intent with no title
        // or text logs an error too. Neither call shows anything.
        receiver.onReceive(app, new Intent(app, AVNotificationsAlarmReceiver.class).putExtra("NotifId", 17));
        assertTrue(loggedError("Could not read type"));
        receiver.onReceive(app, new Intent(app, AVNotificationsAlarmReceiver.class).putExtra("Type", 0).putExtra("NotifId", 17));
        assertTrue(loggedError("Could not show Basic Notification"));
        assertEquals(0, shown.size());
    }

    @Test
    public void gameOpenedFromANotificationReadsItsIdOnce() throws Exception
    {
        manager.ScheduleBasicNotification("game", 18, "Ride", "Come back", 0);
        // The saved content intent is the one a tap would send.
        Intent tapped = shadowOf(fire(18).contentIntent).getSavedIntent();

        GameStart.openGame(tapped);
        AVNotificationsManager reopened = new AVNotificationsManager();
        reopened.Create();

        // The id is read from the intent that opened the game; a second read gives -1, so each
        // launch reports its notification once.
        assertEquals(18, reopened.FromNotification());
        assertEquals(-1, reopened.FromNotification());
    }

    private static boolean loggedError(String part)
    {
        // Searches the notifications tag for a line at error priority that contains the text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AVNotifications/Native")) {
            if (item.type == android.util.Log.ERROR && item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
