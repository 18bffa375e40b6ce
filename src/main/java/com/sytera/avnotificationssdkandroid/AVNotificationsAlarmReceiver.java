/*
 * Turns alarm broadcasts into local notifications. onReceive checks the notification permission on
 * Android 13+, reads the integer Type extra and dispatches to one of five handlers: four kinds of
 * notification plus removal. Each handler reads its extras through SafeExtra and stops with a log
 * if a required one is missing. GetBasicNotificationData supplies title, text, channel, tap intent
 * and icons for every posted notification. Countdown and dynamic progress schedule follow-up
 * alarms through AVNotificationsManager, and dynamic progress reschedules itself under the same id
 * until it reaches 100%; the handlers rely on the context and cached manager that onReceive sets
 * first.
 */
package com.sytera.avnotificationssdkandroid;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

public class AVNotificationsAlarmReceiver extends BroadcastReceiver {

    /**
     * Created lazily in onReceive once a valid type has been read. The handlers use it without
     * checking, so they must only run from onReceive.
     */
    private NotificationManagerCompat notificationManagerCompat = null;
    /**
     * Overwritten with the broadcast's context on every onReceive. All resource lookups, system
     * services and intents in the helpers go through it.
     */
    private Context unityContext;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        AVNotificationsManager.Log(false, "AlarmReceiver: onReceive");

        unityContext = context;

        // On Android 13 and later, without POST_NOTIFICATIONS the broadcast is dropped silently,
        // including type 5 removals.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(unityContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // Type must be stored as an int extra: 0 basic, 1 image, 2 countdown, 3 static progress, 4
        // dynamic progress, 5 remove. Any other value only logs.
        SafeExtra<Integer> type = new SafeExtra<>(intent, "Type");

        //this is important. we absolutely need a type to be able to go any further.
        if (!type.hasValue)
        {
            AVNotificationsManager.Log(true, "Could not read type for notification. Not triggering");
            return;
        }

        AVNotificationsManager.Log(false, "AlarmReceiver: onReceive: type = "+type.value);

        //cache the notification manager
        if (notificationManagerCompat == null)
            notificationManagerCompat = NotificationManagerCompat.from(unityContext);

        //find and call the correct notification function for the type
        if (type.value == 0)
        {
            ShowBasicNotification(intent);
        }
        else if (type.value == 1)
        {
            ShowImageNotification(intent);
        }
        else if (type.value == 2)
        {
            ShowCountdownNotification(intent);
        }
        else if (type.value == 3)
        {
            ShowStaticProgressNotification(intent);
        }
        else if (type.value == 4)
        {
            ShowDynamicProgressNotification(intent);
        }
        else if (type.value == 5)
        {
            RemoveExistingNotification(intent);
        }
        else
        {
            AVNotificationsManager.Log(true, "AlarmReceiver: onReceive: Could not find valid notification function for type " + type.value);
        }
    }

    private void ShowBasicNotification(Intent intent)
    {
        AVNotificationsManager.Log(false, "AlarmReceiver: ShowBasicNotification");

        // NotifId doubles as the notification id, so posting again with the same id replaces the
        // earlier notification instead of adding one.
        SafeExtra<Integer> id = new SafeExtra<>(intent, "NotifId");
        SafeExtra<String> channelId = new SafeExtra<>(intent, "ChannelId");
        SafeExtra<String> title = new SafeExtra<>(intent, "Title");
        SafeExtra<String> content = new SafeExtra<>(intent, "Content");
        SafeExtra<Integer> category = new SafeExtra<>(intent, "Category");

        //all required extras must be present
        if (SafeExtra.IsEmpty(id, channelId, title, content, category))
        {
            AVNotificationsManager.Log(true, "Could not show Basic Notification as one or more of the intent extras was invalid!");
            return;
        }

        //notification builder
        Notification.Builder notif = GetBasicNotificationData(id.value, channelId.value, title.value, content.value, category.value);
        //set the actual notification style for basic
        notif.setStyle(new Notification.BigTextStyle().bigText(content.value));
        //submit
        notificationManagerCompat.notify(id.value, notif.build());
    }

    private void ShowImageNotification(Intent intent)
    {
        AVNotificationsManager.Log(false, "AlarmReceiver: ShowImageNotification");

        SafeExtra<Integer> id = new SafeExtra<>(intent, "NotifId");
        SafeExtra<String> channelId = new SafeExtra<>(intent, "ChannelId");
        SafeExtra<String> title = new SafeExtra<>(intent, "Title");
        SafeExtra<String> content = new SafeExtra<>(intent, "Content");
        SafeExtra<Integer> category = new SafeExtra<>(intent, "Category");
        // Image is a resource name, looked up in mipmap and then drawable.
        SafeExtra<String> image = new SafeExtra<>(intent, "Image");

        //all required extras must be present
        if (SafeExtra.IsEmpty(id, channelId, title, content, category, image))
        {
            AVNotificationsManager.Log(true, "Could not show Image Notification as one or more of the intent extras was invalid!");
            return;
        }

        //we can't use the icon if the name is null
        if (image.value == null)
        {
            // Reached when the Image key is present but maps to null, because IsEmpty checks only
            // key presence.
            AVNotificationsManager.Log(true, "Cannot create Image notification when Image name is null!");
            return;
        }

        //try and find the needed image in the mipmap/drawable resources
        Object bmp = GetIcon(image.value);
        //if we cannot get the image then we have to cancel
        if (bmp == null)
        {
            AVNotificationsManager.Log(true, "Cannot create Image notification because the intended Image resource cannot be found!");
            return;
        }

        //notification builder
        Notification.Builder notif = GetBasicNotificationData(id.value, channelId.value, title.value, content.value, category.value);
        //set the actual notification style for image
        Notification.BigPictureStyle style = new Notification.BigPictureStyle();
        // GetIcon returns an Icon from M on and a Bitmap below M. From M to R the Icon is turned
        // back into a Bitmap because bigPicture(Icon) needs S, which requires the resource to load
        // as a BitmapDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && bmp instanceof Icon) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                style.bigPicture((Icon) bmp);
            }
            else
            {
                style.bigPicture(((BitmapDrawable) ((Icon) bmp).loadDrawable(unityContext)).getBitmap());
            }
        } else
        {
            style.bigPicture((Bitmap) bmp);
        }
        // Hides the large icon while expanded so only the big picture shows; the cast selects the
        // Bitmap overload.
        style.bigLargeIcon((Bitmap) null);

        notif.setStyle(style);
        //submit
        notificationManagerCompat.notify(id.value, notif.build());
    }

    public void ShowCountdownNotification(Intent intent)
    {
        AVNotificationsManager.Log(false, "AlarmReceiver: ShowCountdownNotification");

        SafeExtra<Integer> id = new SafeExtra<>(intent, "NotifId");
        SafeExtra<String> channelId = new SafeExtra<>(intent, "ChannelId");
        SafeExtra<String> title = new SafeExtra<>(intent, "Title");
        SafeExtra<String> content = new SafeExtra<>(intent, "Content");
        SafeExtra<Integer> category = new SafeExtra<>(intent, "Category");
        // Countdown must be stored as a long.
        SafeExtra<Long> countdown = new SafeExtra<>(intent, "Countdown");
        SafeExtra<String> meta = new SafeExtra<>(intent, "ContentAtCompletion");
        // Both completion extras are optional. If RemoveAtCompletion is true, removal is handled
        // and ContentAtCompletion is ignored.
        SafeExtra<Boolean> remove = new SafeExtra<>(intent, "RemoveAtCompletion");


        //all required extras must be present
        if (SafeExtra.IsEmpty(id, channelId, title, content, category, countdown))
        {
            AVNotificationsManager.Log(true, "Could not show Countdown Notification as one or more of the intent extras was invalid!");
            return;
        }

        //notification builder
        Notification.Builder notif = GetBasicNotificationData(id.value, channelId.value, title.value, content.value, category.value);
        //set the actual notification style for basic
        notif.setStyle(new Notification.BigTextStyle().bigText(content.value));


        // The chronometer counts relative to the setWhen time below; counting down needs N, so
        // older versions only enable the chronometer.
        notif.setUsesChronometer(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notif.setChronometerCountDown(true);
        }

        //the countdown is given in seconds; add it to the current time to get the end time
        long countdownMilliseconds = countdown.value * 1000;
        // Example: a countdown of 90 gives an end time 90000 ms after now.
        long displayMilliseconds = System.currentTimeMillis() + countdownMilliseconds;

        notif.setWhen(displayMilliseconds);

        AlarmManager alarmManager = (AlarmManager) unityContext.getSystemService(Context.ALARM_SERVICE);

        //if the user wants a content change for the notification or removal after countdown, we have to track the end time with another notification.
        if (remove.hasValue && remove.value)
        {
            //only O+ allows for auto timeout
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // setTimeoutAfter takes a duration from posting, so the same 90 s example removes
                // the notification at about the end time.
                notif.setTimeoutAfter(countdown.value * 1000);
            }
            else
            {
                // Below O, a type 5 alarm at the end time cancels by NotifId. The notification id
                // is also the request code, so a later countdown with the same id updates this
                // pending intent rather than adding a second one.
                Intent removeIntent = new Intent(unityContext, AVNotificationsAlarmReceiver.class)
                        .putExtra("Type", 5).putExtra("NotifId",id.value);

                int flags;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT; } else { flags = PendingIntent.FLAG_UPDATE_CURRENT; }

                // RTC does not wake the device, so on a sleeping device the removal arrives when
                // it next wakes.
                alarmManager.setExact(AlarmManager.RTC, displayMilliseconds, PendingIntent.getBroadcast(unityContext, id.value, removeIntent, flags));
            }

        }
        else if (meta.hasValue && meta.value != null)
        {
            // Passes the same id, title and channel with the completion text and the countdown
            // seconds, so anything it later posts under that id replaces this notification.
            AVNotificationsManager.ScheduleBasicNotification(unityContext, alarmManager, channelId.value, id.value, title.value, meta.value, countdown.value);
        }

        //submit notification and start counting down
        notificationManagerCompat.notify(id.value, notif.build());
    }

    public void ShowStaticProgressNotification(Intent intent)
    {
        AVNotificationsManager.Log(false, "AlarmReceiver: ShowStaticProgressNotification");

        SafeExtra<Integer> id = new SafeExtra<>(intent, "NotifId");
        SafeExtra<String> channelId = new SafeExtra<>(intent, "ChannelId");
        SafeExtra<String> title = new SafeExtra<>(intent, "Title");
        SafeExtra<String> content = new SafeExtra<>(intent, "Content");
        SafeExtra<Integer> category = new SafeExtra<>(intent, "Category");
        // Progress is a float fraction where 1.0 is complete. Example: 0.456 gives (int)45.6 = 45,
        // and values outside 0–1 are clamped to 0 or 100.
        SafeExtra<Float> progress = new SafeExtra<>(intent, "Progress");

        //all required extras must be present
        if (SafeExtra.IsEmpty(id, channelId, title, content, category, progress))
        {
            AVNotificationsManager.Log(true, "Could not show Static Progress Notification as one or more of the intent extras was invalid!");
            return;
        }

        //notification builder
        Notification.Builder notif = GetBasicNotificationData(id.value, channelId.value, title.value, content.value, category.value);
        //set the actual notification style for basic
        notif.setStyle(new Notification.BigTextStyle().bigText(content.value));

        //percentage of 100 of the progress.
        int prog = ((int) (progress.value * 100));
        if (prog < 0) {prog = 0;} else if (prog > 100) {prog = 100;}

        //add the integer percentage display manually
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // The percentage subtext appears only from N on; the bar below is set on every
            // version.
            notif.setSubText(prog+"%");
        }

        //now set the basic non-changing progress of the notification.
        notif.setProgress(100, prog, false);

        //submit
        notificationManagerCompat.notify(id.value, notif.build());
    }

    public void ShowDynamicProgressNotification(Intent intent)
    {
        AVNotificationsManager.Log(false, "AlarmReceiver: ShowDynamicProgressNotification");

        SafeExtra<Integer> id = new SafeExtra<>(intent, "NotifId");
        SafeExtra<String> channelId = new SafeExtra<>(intent, "ChannelId");
        SafeExtra<String> title = new SafeExtra<>(intent, "Title");
        SafeExtra<String> content = new SafeExtra<>(intent, "Content");
        SafeExtra<Integer> category = new SafeExtra<>(intent, "Category");
        // ProgressStart and ProgressEnd are epoch milliseconds stored as longs. They are compared
        // with System.currentTimeMillis and used directly as the chronometer target.
        SafeExtra<Long> start = new SafeExtra<>(intent, "ProgressStart");
        SafeExtra<Long> end = new SafeExtra<>(intent, "ProgressEnd");
        SafeExtra<String> meta = new SafeExtra<>(intent, "ContentAtCompletion");
        SafeExtra<Boolean> remove = new SafeExtra<>(intent, "RemoveAtCompletion");

        //all required extras must be present
        if (SafeExtra.IsEmpty(id, channelId, title, content, category, start, end))
        {
            AVNotificationsManager.Log(true, "Could not show Dynamic Progress Notification as one or more of the intent extras was invalid!");
            return;
        }

        //notification builder
        Notification.Builder notif = GetBasicNotificationData(id.value, channelId.value, title.value, content.value, category.value);
        //set the actual notification style for basic
        notif.setStyle(new Notification.BigTextStyle().bigText(content.value));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //count the 'time' element down to the end time
            notif.setUsesChronometer(true);
            notif.setChronometerCountDown(true);
            notif.setWhen(end.value);
        }

        long currentTime = System.currentTimeMillis();

        //progress is the elapsed fraction of the time between start and end, as a percentage
        float progressDurationF = end.value - start.value; //use floats to avoid integer division
        // Example: start 0, end 60000, now 15000 gives 15000/60000*100 = 25. If end equals start,
        // float division gives NaN (now equal to start, cast to 0) or ±Infinity (clamped to 100 or
        // 0), so no exception is thrown.
        float currentProgressF = currentTime - start.value;
        int prog = (int)((currentProgressF / progressDurationF)*100);
        if (prog < 0) {prog = 0;} else if (prog > 100) {prog = 100;}

        //set the percentage and progress on the notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notif.setSubText(prog + "%");
        }
        notif.setProgress(100, prog, false);

        //seconds left until the end, used to decide alerting and the next update delay
        double countdownUntilEnd = Math.ceil((end.value - currentTime) / 1000.0);
        // Re-posts stay silent while 10 or more seconds remain, so the final updates under 10 s
        // may alert each time.
        notif.setOnlyAlertOnce(countdownUntilEnd >= 10);

        //if we've hit the max progress level, see if we need to change content or remove it
        if (prog == 100)
        {
            //set the content at max level if needed
            if (meta.hasValue)
            {
                // hasValue counts a present-but-null ContentAtCompletion, which sets null big text
                // here.
                notif.setStyle(new Notification.BigTextStyle().bigText(meta.value));
            }

            //if we need to delete the notification at 100%
            if (remove.hasValue && remove.value)
            {
                // Cancelling and returning skips both the final post and any rescheduling.
                notificationManagerCompat.cancel(id.value);
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //stop the chronometer and show the end time
                notif.setUsesChronometer(false);
                notif.setWhen(end.value);
            }
        }


        notificationManagerCompat.notify(id.value, notif.build());

        //no further updates are needed once at max
        if (prog == 100)
            return;

        //reschedule the next update at most 10 seconds ahead
        AlarmManager alarmManager = (AlarmManager) unityContext.getSystemService(Context.ALARM_SERVICE);
        // Example: 26 s left gives a next update in 10 s, and 7 s left gives 7 s, so the last
        // update lands at the end time, where prog reaches 100 and rescheduling stops. Each
        // reschedule passes the same start and end, so progress is always recomputed from the
        // clock.
        long updateCountdownS;
        if (countdownUntilEnd > 10) { updateCountdownS = 10; } else { updateCountdownS = (long)countdownUntilEnd; }
        AVNotificationsManager.ScheduleDynamicProgressNotification(unityContext, alarmManager, channelId.value, id.value, title.value, content.value, updateCountdownS, start.value, end.value, remove.hasValue ? remove.value : false, meta.hasValue ? meta.value: null);
    }

    private void RemoveExistingNotification(Intent intent)
    {
        AVNotificationsManager.Log(false, "AlarmReceiver: RemoveExistingNotification");

        // Runs for type 5 alarms; without a NotifId extra nothing is cancelled.
        SafeExtra<Integer> id = new SafeExtra<>(intent, "NotifId");

        if (id.hasValue)
            notificationManagerCompat.cancel(id.value);
    }



    /**
     * Category -1 means none. On Lollipop and later, any other code goes through
     * GetCategoryFromId.
     */
    private Notification.Builder GetBasicNotificationData(int id, String channel, String title, String content, int category)
    {
        //we have a category and the phone supports categories
        if (category != -1 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {return GetBasicNotificationData(id, channel, title, content).setCategory(GetCategoryFromId(category));}
        //otherwise no category is set
        else {return GetBasicNotificationData(id, channel, title, content);}
    }

    private Notification.Builder GetBasicNotificationData(int id, String channel, String title, String content)
    {
        Notification.Builder ret;
        //make sure all notifications go to the known channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The channel id is used only from O; below O this builder ignores it.
            ret = new Notification.Builder(unityContext, channel);
        }
        else
        {
            ret = new Notification.Builder(unityContext);
        }
        // Max priority matters before O, where a channel does not set importance. Auto-cancel
        // removes the notification when it is tapped.
        ret.setContentTitle(title).setContentText(content).setPriority(Notification.PRIORITY_MAX).setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { ret.setVisibility(Notification.VISIBILITY_PUBLIC); }

        //get the activity that we want to open up
        String packageName = unityContext.getPackageName();
        // Tapping opens the app's launch activity with NotifId attached. CLEAR_TOP with SINGLE_TOP
        // delivers the intent to an existing instance instead of stacking a new one. The
        // notification id is the request code, and FLAG_CANCEL_CURRENT replaces any earlier
        // pending intent for that id.
        Intent pendingLaunch = unityContext.getPackageManager().getLaunchIntentForPackage(packageName);
        pendingLaunch.putExtra("NotifId", id);
        pendingLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        ret.setContentIntent(PendingIntent.getActivity(unityContext, id, pendingLaunch, flags));

        //set the small icon
        Object smallObject = GetIcon("notification_icon_small");
        // From M on, GetIcon yields an Icon. Below M it yields a Bitmap, which setSmallIcon cannot
        // take, so the resource id is used instead, falling back to the app icon when no
        // notification_icon_small resource exists.
        if (smallObject != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ret.setSmallIcon((Icon) smallObject);
        }
        else
        {
            int smallIcon = GetResourceId("notification_icon_small");
            if (smallIcon == 0)
                smallIcon = unityContext.getApplicationInfo().icon;

            ret.setSmallIcon(smallIcon);
        }

        //large icon
        Object largeObject = GetIcon("notification_icon_large");
        if (largeObject != null) {
            // instanceof guards the cast so it matches what GetIcon returned: a Bitmap below M, an
            // Icon from M on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(largeObject instanceof Icon)) {
                ret.setLargeIcon((Bitmap) largeObject);
            } else
            {
                ret.setLargeIcon((Icon) largeObject);
            }
        }

        return ret;
    }

    /**
     * Returns null when no resource matches, a decoded Bitmap below M and an Icon from M on.
     * Callers must check the type before casting.
     */
    private Object GetIcon(String icon)
    {
        int resource = GetResourceId(icon);
        if (resource == 0) {return null;}

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return BitmapFactory.decodeResource(unityContext.getResources(), resource);
        } else
        {
            return Icon.createWithResource(unityContext, resource);
        }
    }

    private int GetResourceId(String name)
    {
        if (name == null) { return 0; }

        try {
            Resources resources = unityContext.getResources();
            if (resources == null) { return 0; }

            // mipmap is searched first, so a drawable with the same name is used only when no
            // mipmap matches; getIdentifier returns 0 when neither exists.
            int resource = resources.getIdentifier(name, "mipmap", unityContext.getPackageName());
            if (resource == 0) {
                resource = resources.getIdentifier(name, "drawable", unityContext.getPackageName());
            }

            return resource;
        } catch (Resources.NotFoundException e)
        {
            return 0;
        }
    }

    /**
     * Maps codes 0–19 to platform categories; any other code becomes CATEGORY_REMINDER.
     */
    private String GetCategoryFromId(int cat)
    {
        switch(cat)
        {
            case 0:  return Notification.CATEGORY_ALARM;
            case 1:  return Notification.CATEGORY_CALL;
            case 2:  return Notification.CATEGORY_EMAIL;
            case 3:  return Notification.CATEGORY_ERROR;
            case 4:  return Notification.CATEGORY_EVENT;
            case 5:  return Notification.CATEGORY_LOCATION_SHARING;
            case 6:  return Notification.CATEGORY_MESSAGE;
            case 7:  return Notification.CATEGORY_MISSED_CALL;
            case 8:  return Notification.CATEGORY_NAVIGATION;
            case 9:  return Notification.CATEGORY_PROGRESS;
            case 10: return Notification.CATEGORY_PROMO;
            case 11: return Notification.CATEGORY_RECOMMENDATION;
            case 12: return Notification.CATEGORY_REMINDER;
            case 13: return Notification.CATEGORY_SERVICE;
            case 14: return Notification.CATEGORY_SOCIAL;
            case 15: return Notification.CATEGORY_STATUS;
            case 16: return Notification.CATEGORY_STOPWATCH;
            case 17: return Notification.CATEGORY_SYSTEM;
            case 18: return Notification.CATEGORY_TRANSPORT;
            case 19: return Notification.CATEGORY_WORKOUT;
            default: return Notification.CATEGORY_REMINDER;
        }
    }













    /**
     * Reads one extra without failing on a null intent, a missing bundle or a missing key.
     * hasValue records only that the key exists, so a key mapped to null still counts. The cast to
     * T is unchecked, so a type mismatch only throws where value is used as T.
     */
    static class SafeExtra<T>
    {
        public SafeExtra(Intent intent, String name)
        {
            if (intent == null || name == null || name.isEmpty()) { hasValue=false; return; }

            Bundle extras = intent.getExtras();
            if (extras == null || !extras.containsKey(name)) { hasValue=false; return; }

            value =  (T)extras.get(name);

            hasValue = true;
        }

        public final boolean hasValue;
        public T value;

        /**
         * True as soon as any input lacks a value; with no arguments it returns false.
         */
        public static boolean IsEmpty(SafeExtra<?> ... inputs)
        {
            for (int i = 0; i < inputs.length; i++)
            {
                if (!inputs[i].hasValue) { return true; }
            }

            return false;
        }
    }

}
