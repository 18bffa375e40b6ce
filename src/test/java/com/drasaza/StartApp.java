/*
 * Runs the whole start-up once and prints what it sees rather than asserting it. It prints
 * Splash's view tree, then the game activity's tree after the switch. It then creates and calls
 * each plug-in as the Unity scripts would. Log output is echoed to standard out, so the plug-ins'
 * own log lines appear between the printed ones.
 */
package com.drasaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.unity.ads.Banner;
import com.sytera.admob.sdk.AVAdMobManager;
import com.sytera.avnotificationssdkandroid.AVNotificationsManager;
import com.sytera.plugininterface.avconsentmanagement.AVConsentManager;
import com.sytera.plugininterface.nativeutils.NativeUtilsManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric as Android would, then plays the Unity scripts' part: each
 * plug-in is created and called once. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        // Robolectric keeps log calls in memory; setting this stream also echoes them to the
        // console.
        ShadowLog.stream = System.out;

        Activity splash = GameStart.open(GameStart.launcherIntent()).get();
        System.out.println("== " + splash.getClass().getName() + " shows:");
        print(splash.findViewById(android.R.id.content), "  ");

        // awaitStarted blocks until Splash's delayed start is recorded, so the game activity opens
        // only after the switch.
        Activity game = GameStart.open(GameStart.awaitStarted(splash)).get();
        System.out.println("== after 2500 ms: " + game.getClass().getName() + " (splash finishing: " + splash.isFinishing() + ")");
        print(game.findViewById(android.R.id.content), "  ");

        System.out.println("== Unity scripts");
        // Each plug-in is given UnityPlayer.currentActivity, which now refers to the game activity
        // opened above.
        new Banner(UnityPlayer.currentActivity);
        new AVConsentManager(UnityPlayer.currentActivity);
        // The lambda implements ManagerCallbacks and prints when initialisation reports back; the
        // last argument turns verbose logging on, so AVUtils.Log lines show.
        AVAdMobManager admob = new AVAdMobManager(UnityPlayer.currentActivity, () -> System.out.println("AdMob: OnInitialised"), true);
        admob.Initialise();
        admob.SetRequestConfig(true, 16, new String[] {"test-device"});
        admob.SetVolume(0.5f);
        // Building the request exposes the AdMob adapter's extras bundle; adw is a key the manager
        // puts in that bundle itself.
        System.out.println("AdMob request extras: adw=" + admob.GetAdRequest().build().getNetworkExtrasBundle(AdMobAdapter.class).getString("adw"));

        AVNotificationsManager notifications = new AVNotificationsManager();
        notifications.Create();
        notifications.CreateNotificationChannel("game", "Game", "Game news");
        // The last argument is a delay in seconds, so this alarm is set an hour ahead; the count
        // below reads it back from the shadow alarm manager.
        notifications.ScheduleBasicNotification("game", 1, "Come back", "Your bike is waiting", 3600);
        System.out.println("Notifications: permission=" + AVNotificationsManager.notificationPermission
                + ", alarms scheduled=" + shadowOf(game.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().size()
                + ", opened from notification=" + notifications.FromNotification());

        NativeUtilsManager.SetCallback(message -> System.out.println("NativeUtils: OnAppNotResponding " + message));
        NativeUtilsManager.PrintHardwareInfo();
        System.out.println("NativeUtils: API=" + NativeUtilsManager.GetSystemAPI()
                + ", hardware=" + NativeUtilsManager.GetHardwareName()
                + ", 100 px=" + NativeUtilsManager.ConvertPixelsToDP(100) + " dp"
                + ", 10 dp=" + NativeUtilsManager.ConvertDPToPixels(10) + " px"
                + ", adblock=" + NativeUtilsManager.IsAdblockInUse()
                + ", carrier='" + NativeUtilsManager.GetDeviceCarrierName() + "'"
                + ", audio=" + NativeUtilsManager.IsDeviceAudioEnabled());
    }

    /**
     * Prints one line per view and then recurses into any children with two more spaces, so the
     * output reads as an indented tree.
     */
    private static void print(View view, String indent)
    {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getBackground() instanceof ColorDrawable) {
            // Masking with 0xffffff drops the alpha byte, so the colour prints as six hex digits:
            // opaque red, 0xffff0000, prints as #ff0000.
            line.append(String.format(" background #%06x", ((ColorDrawable) view.getBackground()).getColor() & 0xffffff));
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Size and position print only for margin params, since only those carry leftMargin and
        // topMargin.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams place = (ViewGroup.MarginLayoutParams) params;
            line.append(" size ").append(size(place.width)).append('x').append(size(place.height))
                    .append(" at ").append(place.leftMargin).append(',').append(place.topMargin);
        }
        if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            // This is the drawable's intrinsic size, not the size the view is laid out at.
            line.append(" image ").append(image.getIntrinsicWidth()).append('x').append(image.getIntrinsicHeight());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String size(int size)
    {
        // MATCH_PARENT prints as fill and WRAP_CONTENT as wrap; any other value, such as 45,
        // prints as the number itself.
        return size == ViewGroup.LayoutParams.MATCH_PARENT ? "fill" : size == ViewGroup.LayoutParams.WRAP_CONTENT ? "wrap" : String.valueOf(size);
    }
}
