/*
 * Drives NativeUtilsManager's static calls under Robolectric and checks each result against what
 * the shadowed Android services recorded or returned. Before every test the game is opened from
 * its launcher intent, and the activity the tests use is whatever UnityPlayer.currentActivity
 * holds afterwards. Each test first sets up shadow state (build fields, density, permissions,
 * operator name, volume), then calls the manager, then reads the shadows' started intents, logs or
 * vibrations back.
 */
package com.sytera.plugininterface.nativeutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.os.vibrator.StepSegment;
import android.telephony.TelephonyManager;

import com.drasaza.GameStart;
import com.drasaza.Splash;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilsManagerTest
{
    private Activity game;

    @Before
    public void openGame() throws Exception
    {
        GameStart.openGame(GameStart.launcherIntent());
        game = UnityPlayer.currentActivity;
    }

    @Test
    public void reportsSystemApiAndHardware()
    {
        // ShadowBuild overwrites the Build.HARDWARE and Build.MODEL fields that the manager then
        // reads.
        ShadowBuild.setHardware("bike-board");
        ShadowBuild.setModel("Bike One");

        assertEquals(Build.VERSION.SDK_INT, NativeUtilsManager.GetSystemAPI());
        assertEquals("bike-board", NativeUtilsManager.GetHardwareName());
        NativeUtilsManager.PrintHardwareInfo();
        boolean modelLogged = false;
        // The |= makes the check pass if any one "Unity" log entry matches exactly, wherever it
        // falls among other hardware lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            modelLogged |= item.msg.equals("HardwareInfo - MODEL: Bike One");
        }
        assertTrue(modelLogged);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void convertsBetweenPixelsAndDpByDisplayDensity()
    {
        // xhdpi gives density 2.0, so 300 px / 2 = 150 dp, and 10.7 dp * 2 = 21.4 px, which must
        // come back as 21.
        assertEquals(150f, NativeUtilsManager.ConvertPixelsToDP(300), 0.001f);
        assertEquals(21, NativeUtilsManager.ConvertDPToPixels(10.7f));
    }

    @Test
    public void adblockIsInUseWhenTheHostsFileNamesAdmob() throws Exception
    {
        // The expectation is read from the real hosts file of the machine running the test, so it
        // can be true or false, and only agreement with the manager is checked.
        boolean named = new String(Files.readAllBytes(Paths.get("/etc/hosts"))).contains("admob");
        assertEquals(named, NativeUtilsManager.IsAdblockInUse());
    }

    @Test
    public void vibratesForTheGivenSecondsWithAmplitudeClamped()
    {
        // The VIBRATE permission is granted and the shadow vibrator is marked as present before
        // Vibrate is called.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(true);

        // 0.25 s becomes 250 ms, and amplitude 300 must be held to 255, which the segment stores
        // as 255/255 = 1.
        NativeUtilsManager.Vibrate(0.25f, 300);
        assertEquals(250, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1f, lastAmplitude(), 0f);

        // Amplitude 0 must be raised to 1, stored as 1/255, about 0.0039.
        NativeUtilsManager.Vibrate(1f, 0);
        assertEquals(1f / 255f, lastAmplitude(), 0.0001f);
    }

    private static float lastAmplitude()
    {
        // The shadow's private static list is read by reflection, and its last entry is the newest
        // vibration.
        List<?> segments = ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
        return ((StepSegment) segments.get(segments.size() - 1)).getAmplitude();
    }

    @Test
    public void stalledMainThreadReachesTheCallback() throws Exception
    {
        // The callback counts the latch down once, so any single message reported to it is enough
        // to pass.
        CountDownLatch reported = new CountDownLatch(1);
        NativeUtilsManager.SetCallback(message -> reported.countDown());

        NativeUtilsManager.StartAnrWatchDog(300, true, "", true);

        // The main looper is not run while this thread waits, as a stalled main thread.
        assertTrue(reported.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void restartStartsTheLaunchActivityInANewTask()
    {
        // The next started intent must name Splash, carry exactly NEW_TASK plus CLEAR_TASK and no
        // other flag, and leave the current activity finishing.
        NativeUtilsManager.RestartApp(game.getPackageName());

        Intent restart = shadowOf(game).getNextStartedActivity();
        assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(game.isFinishing());
    }

    @Test
    public void readsCarrierSharesTextAndReadsAudioState()
    {
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Road Mobile");
        assertEquals("Road Mobile", NativeUtilsManager.GetDeviceCarrierName());

        NativeUtilsManager.ShareText("My score", "I rode 300 m");
        // The shared text must arrive wrapped in a chooser, with the title in EXTRA_TITLE and an
        // inner ACTION_SEND intent of type text/plain.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("My score", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("My score", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I rode 300 m", send.getStringExtra(Intent.EXTRA_TEXT));

        AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        // A music-stream volume of 0 must count as audio off, while any nonzero level, such as 4,
        // counts as on.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        assertFalse(NativeUtilsManager.IsDeviceAudioEnabled());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        assertTrue(NativeUtilsManager.IsDeviceAudioEnabled());
    }
}
