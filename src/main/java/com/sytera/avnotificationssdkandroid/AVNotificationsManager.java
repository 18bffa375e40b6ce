/*
 * Connects the current Unity activity to Android's alarm and notification services. Create stores
 * the activity, its application context, the AlarmManager and NotificationManagerCompat, and
 * records whether posting notifications is allowed, so it must run before any instance method that
 * creates channels, schedules or removes. Each Schedule method builds a broadcast Intent for
 * AVNotificationsAlarmReceiver that carries a numeric Type code, the common channel, id, title and
 * content extras, and type-specific extras. It wraps that Intent in a PendingIntent whose request
 * code is the notification id and hands it to AlarmManager, using exact timing when the platform
 * permits. Removal uses the same id to cancel both the posted notification and its pending alarm.
 */
package com.sytera.avnotificationssdkandroid;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayer;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;

public class AVNotificationsManager
{
    /**
     * Written only by Create. It is true below API 33, where POST_NOTIFICATIONS is not a runtime
     * permission, and otherwise reflects the grant state at the time Create ran.
     */
    public static boolean notificationPermission;

    private NotificationManagerCompat notificationManagerCompat;
    /**
     * These three fields stay null until Create runs, and every instance method that schedules or
     * removes dereferences them.
     */
    private Context unityContext;
    private Activity unityActivity;
    private AlarmManager alarmManager;

    public AVNotificationsManager() {}


    public void Create()
    {
        Log(false, "Create()");
        unityActivity = UnityPlayer.currentActivity;
        // PendingIntents and system services are obtained from the application context rather than
        // the activity itself.
        unityContext = unityActivity.getApplicationContext();

        alarmManager = (AlarmManager)unityContext.getSystemService(Context.ALARM_SERVICE);
        notificationManagerCompat = NotificationManagerCompat.from(unityContext);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            notificationPermission = true;
        }
        else {
            notificationPermission = ActivityCompat.checkSelfPermission(
                    unityContext,
                    Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED;
        }

        new AVNotificationsAlarmReceiver();
    }


    /**
     * Notification channels exist only from API 26, so on older devices this does nothing beyond
     * logging. Channels get high importance and full lock-screen visibility.
     */
    public void CreateNotificationChannel(String channelId, String channelName, String channelDescription)
    {
        Log(false, "Creating Notification channel with id [" + channelId + "]");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelDescription);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManagerCompat.createNotificationChannel(channel);
        }

    }

    /**
     * Builds every channel first and then registers them in one call. Each array element must be
     * non-null and carry its own id, name and description.
     */
    public void CreateNotificationChannels(AVChannel[] channels)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel[] notificationChannels = new NotificationChannel[channels.length];
            for (int i = 0; i < channels.length; i++)
            {
                Log(false, "Creating Notification channel with id [" + channels[i].channelId + "]");
                notificationChannels[i] = new NotificationChannel(channels[i].channelId, channels[i].channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannels[i].setDescription(channels[i].channelDescription);
                notificationChannels[i].setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            }
            notificationManagerCompat.createNotificationChannels(Arrays.asList(notificationChannels));
        }
    }


    /**
     * Type 0 marks a plain notification. The notification id also becomes the PendingIntent
     * request code, so scheduling the same id again replaces the earlier alarm instead of adding a
     * second one.
     */
    public void ScheduleBasicNotification(String channelId, int notifId, String title, String content, long delaySeconds)
    {
        Log(false, "Scheduling basic notification with id [" + channelId + "] and title [" + title + "]");
        final Intent intent = CreateBasicAlarmIntent(0, channelId, notifId, title, content);
        ScheduleOneTimeNotification(intent, notifId, delaySeconds);
    }

    /**
     * Static variant for callers that have no initialised instance. They supply the context and
     * AlarmManager themselves.
     */
    public static void ScheduleBasicNotification(Context context, AlarmManager alarmManager, String channelId, int notifId, String title, String content, long delaySeconds)
    {
        Log(false, "Scheduling basic notification with id [" + channelId + "] and title [" + title + "]");
        final Intent intent = CreateBasicAlarmIntent(context, 0, channelId, notifId, title, content);
        ScheduleOneTimeNotification(context, alarmManager, intent, notifId, delaySeconds);
    }

    /**
     * repeatDays may be fractional; for example, 0.5 gives an interval of 43,200,000 ms.
     */
    public void ScheduleBasicNotificationRepeating(String channelId, int notifId, String title, String content, long delaySeconds, double repeatDays)
    {
        Log(false, "Scheduling repeating basic notification with id [" + channelId + "] and title [" + title + "]");
        Intent intent =  CreateBasicAlarmIntent(0, channelId, notifId, title, content);
        ScheduleRepeatingNotification(intent, notifId, delaySeconds, repeatDays);
    }

    public void ScheduleImageNotification(String channelId, int notifId, String title, String content, long delaySeconds, String imagePath)
    {
        Log(false, "Scheduling image notification with id [" + channelId + "] and title [" + title + "]");
        // Type 1 adds the image path under "Image" on top of the common extras.
        Intent intent =  CreateBasicAlarmIntent(1, channelId, notifId, title, content).putExtra("Image", imagePath);
        ScheduleOneTimeNotification(intent, notifId, delaySeconds);
    }

    public void ScheduleImageNotificationRepeating(String channelId, int notifId, String title, String content, long delaySeconds, double repeatDays, String imagePath)
    {
        Log(false, "Scheduling repeating image notification with id [" + channelId + "] and title [" + title + "]");
        Intent intent = CreateBasicAlarmIntent(1, channelId, notifId, title, content).putExtra("Image", imagePath);
        ScheduleRepeatingNotification(intent, notifId, delaySeconds, repeatDays);
    }

    public void ScheduleCountdownNotification(String channelId, int notifId, String title, String content, long delaySeconds, long countdownSeconds, boolean removeAtCompletion, String contentAtCompletion)
    {
        Log(false, "Scheduling countdown notification with id [" + channelId + "] and title [" + title + "]");
        // Type 2 carries the countdown length in seconds, whether to remove the notification when
        // it completes, and the text to show on completion.
        Intent intent = CreateBasicAlarmIntent(2, channelId, notifId, title, content).putExtra("Countdown", countdownSeconds)
                .putExtra("RemoveAtCompletion", removeAtCompletion)
                .putExtra("ContentAtCompletion", contentAtCompletion);
        ScheduleOneTimeNotification(intent, notifId, delaySeconds);
    }

    public void ScheduleStaticProgressNotification(String channelId, int notifId, String title, String content, long delaySeconds, float progress)
    {
        Log(false, "Scheduling static progress notification with id [" + channelId + "] and title [" + title + "]");
        // Type 3 carries a single fixed progress value as a float.
        Intent intent = CreateBasicAlarmIntent(3, channelId, notifId, title, content).putExtra("Progress", progress);
        ScheduleOneTimeNotification(intent, notifId, delaySeconds);
    }

    public void ScheduleDynamicProgressNotification(String channelId, int notifId, String title, String content, long delaySeconds, double durationSeconds, boolean removeAtCompletion, String contentAtCompletion)
    {
        Log(false, "Scheduling dynamic progress notification with id [" + notifId + "] and title [" + title + "]");

        // Converts the relative delay and duration into absolute epoch milliseconds. For example,
        // a delay of 60 and a duration of 30.5 give start = now + 60,000 and end = start + 30,500.
        final long progressStart = System.currentTimeMillis() + delaySeconds * 1000L;
        final long progressEnd = progressStart + (long)(durationSeconds * 1000.0d);
        ScheduleDynamicProgressNotification(channelId, notifId, title, content, delaySeconds, progressStart, progressEnd, removeAtCompletion, contentAtCompletion);
    }

    /**
     * Takes absolute start and end times, so callers can resume a bar that is already running. The
     * relative overload above also ends here.
     */
    public void ScheduleDynamicProgressNotification(String channelId, int notifId, String title, String content, long delaySeconds, long progressStart, long progressEnd, boolean removeAtCompletion, String contentAtCompletion)
    {
        ScheduleDynamicProgressNotification(
                unityContext,
                alarmManager,
                channelId,
                notifId,
                title,
                content,
                delaySeconds,
                progressStart,
                progressEnd,
                removeAtCompletion,
                contentAtCompletion
        );
    }

    /**
     * Type 4. The alarm always fires delaySeconds from now, independent of progressStart; only the
     * receiver sees the start and end times, through the extras.
     */
    public static void ScheduleDynamicProgressNotification(Context context, AlarmManager alarmManager, String channelId, int notifId, String title, String content, long delaySeconds, long progressStart, long progressEnd, boolean removeAtCompletion, String contentAtCompletion)
    {
        Intent intent = CreateBasicAlarmIntent(context, 4, channelId, notifId, title, content).putExtra("ProgressStart", progressStart)
                .putExtra("ProgressEnd", progressEnd)
                .putExtra("RemoveAtCompletion", removeAtCompletion)
                .putExtra("ContentAtCompletion", contentAtCompletion);

        final PendingIntent pendingIntent;
        // From API 23, FLAG_IMMUTABLE is added to declare that the PendingIntent cannot be
        // modified. FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the
        // same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            pendingIntent = PendingIntent.getBroadcast(context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Wake the device unless the progress has already started and the alarm is at least 10 seconds away.
        int alarmType = (progressStart >= System.currentTimeMillis() - 100L || delaySeconds < 10) ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
        // On API 31+, canScheduleExactAlarms returning false means only an inexact set call is
        // available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.set(alarmType, System.currentTimeMillis() + (1000L * delaySeconds), pendingIntent);
        }
        else {
            alarmManager.setExact(alarmType, System.currentTimeMillis() + (1000L * delaySeconds), pendingIntent);
        }
    }


    /**
     * Cancels the visible notification and then the staged alarm. The bare Intent still matches
     * the scheduled one, because PendingIntent matching compares the component and request code,
     * not extras.
     */
    public void RemoveNotification(int notifId)
    {
        notificationManagerCompat.cancel(notifId);
        Intent intent = new Intent(unityActivity, AVNotificationsAlarmReceiver.class);
        RemoveStagedNotification(notifId, intent);
    }

    /**
     * One Intent serves every id, because the request code alone tells the PendingIntents apart.
     */
    public void RemoveNotifications(int[] ids)
    {
        Intent intent = new Intent(unityActivity, AVNotificationsAlarmReceiver.class);
        for (int i = 0; i < ids.length; i++)
        {
            notificationManagerCompat.cancel(ids[i]);
            RemoveStagedNotification(ids[i], intent);
        }
    }

    /**
     * cancelAll clears every posted notification, but the loop cancels staged alarms only for ids
     * 0 through 99.
     */
    public void RemoveAllNotifications()
    {
        notificationManagerCompat.cancelAll();

        Intent intent = new Intent(unityContext, AVNotificationsAlarmReceiver.class);
        for (int i = 0; i <= 99; i++) {
            RemoveStagedNotification(i, intent);
        }
    }


    /**
     * Returns the NotifId extra from the activity's current intent, or -1 when there is none.
     */
    public int FromNotification()
    {
        final Intent launchIntent = unityActivity.getIntent();
        if (launchIntent != null) {
            final Bundle bundle = launchIntent.getExtras();
            if (bundle != null && bundle.containsKey("NotifId")) {
                final int notifId = bundle.getInt("NotifId");
                // Removing the extra makes a second call for the same launch return -1.
                unityActivity.getIntent().removeExtra("NotifId");
                return notifId;
            }
        }

        return -1;
    }

    /**
     * Instance shortcut that supplies the fields captured by Create.
     */
    private void ScheduleOneTimeNotification(Intent intent, int notifId, long delaySeconds)
    {
        ScheduleOneTimeNotification(unityContext, alarmManager, intent, notifId, delaySeconds);
    }

    private static void ScheduleOneTimeNotification(Context context, AlarmManager alarmManager, Intent intent, int notifId, long delaySeconds)
    {
        final PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            pendingIntent = PendingIntent.getBroadcast(context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // A delay of 0 targets the current moment. A delay of 3600 targets now + 3,600,000 ms.
        final long targetTimeMs = System.currentTimeMillis() + delaySeconds * 1000L;

        // The trigger-time log line is built only on API 26+, because it relies on java.time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDateTime triggerTime = Instant.ofEpochMilli(targetTimeMs).atZone(ZoneId.systemDefault()).toLocalDateTime();
            Log(false, "Setting notification [" + notifId + "] to trigger at [" + triggerTime.toString() + "]");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, targetTimeMs, pendingIntent);
        }
        else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, targetTimeMs, pendingIntent);
        }
    }

    /**
     * Builds the PendingIntent the same way as the one-time path, then registers a repeating alarm
     * with the interval derived from repeatDays.
     */
    private void ScheduleRepeatingNotification(Intent intent, int notifId, long delaySeconds, double repeatDays)
    {
        final PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(unityContext, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            pendingIntent = PendingIntent.getBroadcast(unityContext, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Days are converted to milliseconds and the cast drops any fraction. For example, 1 day
        // is 86,400,000 ms, which the log shows as 1440 minutes.
        final long repeatTimeMs = (long)(1000.0d * 60.0d * 60.0d * 24.0d * repeatDays);
        final long targetTimeMs = System.currentTimeMillis() + delaySeconds * 1000L;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDateTime triggerTime = Instant.ofEpochMilli(targetTimeMs).atZone(ZoneId.systemDefault()).toLocalDateTime();
            Log(false, "Setting Repeating notification [" + notifId + "] to trigger at [" + triggerTime.toString() + "] and repeat every [" + Math.round(repeatTimeMs/ 1000.0d / 60.0d) + "] minutes");
        }

        // Fall back to an inexact alarm when exact alarms are not permitted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, targetTimeMs, repeatTimeMs, pendingIntent);
        }
        else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, targetTimeMs, repeatTimeMs, pendingIntent);
        }
    }

    /**
     * Instance shortcut that passes the application context captured by Create.
     */
    private Intent CreateBasicAlarmIntent(int type, String channelId, int notifId, String title, String content)
    {
        return CreateBasicAlarmIntent(unityContext, type, channelId, notifId, title, content);
    }

    /**
     * Fills the category slot with -1.
     */
    private static Intent CreateBasicAlarmIntent(Context context, int type, String channelId, int notifId, String title, String content)
    {
        return CreateBasicAlarmIntent(context, type, channelId, notifId, title, content, -1);
    }

    /**
     * Every caller passes -1 as the category.
     */
    private static Intent CreateBasicAlarmIntent(Context context, int type, String channelId, int notifId, String title, String content, int notifCategory)
    {
        // Targets the receiver class explicitly. The extra keys set here are the ones shared by
        // every notification type; type-specific extras are appended by the callers.
        return new Intent(context, AVNotificationsAlarmReceiver.class)
                .putExtra("Type", type)
                .putExtra("ChannelId", channelId)
                .putExtra("NotifId", notifId)
                .putExtra("Title", title)
                .putExtra("Content", content)
                .putExtra("Category", notifCategory);
    }


    /**
     * Rebuilds a PendingIntent for the id and cancels its alarm. Because of FLAG_UPDATE_CURRENT,
     * this can also create a PendingIntent when none existed. Any exception is swallowed, so one
     * failing id does not stop the loops in RemoveNotifications and RemoveAllNotifications.
     */
    private void RemoveStagedNotification(int notifId, Intent intent)
    {
        try {
            final PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(unityContext, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            else {
                pendingIntent = PendingIntent.getBroadcast(unityContext, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            alarmManager.cancel(pendingIntent);
        }
        catch (Exception e) {}
    }


    /**
     * Every message goes to the tag "AVNotifications/Native", at error level when error is true
     * and info level otherwise. Every call in this class passes false.
     */
    public static void Log(boolean error, String message)
    {
        if (error) {
            Log.e("AVNotifications/Native", message);
        }
        else {
            Log.i("AVNotifications/Native", message);
        }
    }


    /**
     * Plain data holder filled by the caller. CreateNotificationChannels reads its three fields to
     * build one channel per instance.
     */
    public static class AVChannel
    {
        public String channelId;
        public String channelName;
        public String channelDescription;
    }
}
