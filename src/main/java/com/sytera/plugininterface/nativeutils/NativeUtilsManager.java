package com.sytera.plugininterface.nativeutils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Static-only helpers called from Unity. Cached state lasts for the life of the process.
 */
public class NativeUtilsManager
{
    private static Vibrator vibration;
    private static INativeUtilsCallback callback;

    /**
     * Tri-state caches that use the constants below: -1 not yet checked, 1 available, 0 not
     * available. Once set, they are never rechecked.
     */
    private static int vibrationAvailability = -1;
    private static int vibrationPermissionGranted = -1;
    private static final int NotChecked = -1;
    private static final int IsAvailable = 1;
    private static final int IsNotAvailable = 0;

    private static final String logTag = "Unity";

    /**
     * @param _callback The instance of the UnityCallback that we will use to feedback any information from Native to script.
     */
    public static void SetCallback(INativeUtilsCallback _callback)
    {
        Log.i(logTag, "SetCallback");
        callback = _callback;
    }

    //region Android-specific functions

    /**
     * @return Integer value that represents the System API for which this device is running.
     */
    public static int GetSystemAPI()
    {
        return Build.VERSION.SDK_INT;
    }
    //endregion



    //region Scaling functions

    /**
     * @param pixels the value in pixels that we want to convert.
     * @return The DP value of the input pixel value.
     */
    public static float ConvertPixelsToDP(int pixels)
    {
        // Uses the system display density. For example, 300 px at density 2.0 gives 150 dp.
        return pixels / Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * @param dp the value in DP that we want to convert.
     * @return The pixel value of the input DP value.
     */
    public static int ConvertDPToPixels(float dp)
    {
        // The cast truncates. For example, 10.7 dp at density 1.5 gives 16.05, which becomes 16
        // px.
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    //endregion



    /**
     * @return True if the 'admob' string is found within /etc/hosts (that is the file that defines which redirects are in place).
     * Obviously, this is a basic way to identify if an Adblocker is running for that can often be enough.
     */
    public static boolean IsAdblockInUse()
    {
        // Any failure to open or read the file gives false. Every line read is logged until
        // "admob" is found.
        String _line;
        boolean _adblockFound = false;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("/etc/hosts"))))
        {
            Log.i(logTag, "IsAdblockInUse: Pre-While");
            while ((_line = br.readLine()) != null)
            {
                Log.i(logTag, "IsAdblockInUse: _line = " + _line);
                if(_line.contains("admob"))
                {
                    _adblockFound = true;
                    break;
                }
            }
            Log.i(logTag, "IsAdblockInUse: Post-While");
        }
        catch (Exception e)
        {
            Log.e(logTag, "IsAdblockInUse Exception. Message = " + e);
            _adblockFound = false;
        }


        Log.i(logTag, "IsAdblockInUse: return value = " + _adblockFound);
        return _adblockFound;
    }



    /**
     * Create a vibration for the defined period of time and if supported, with a specified amplitude (API level 26+).
     *
     * @param timeInSeconds Time to vibrate in seconds.
     * @param amplitude     Amplitude value between 1 and 255.
     */
    public static void Vibrate(float timeInSeconds, int amplitude)
    {
        // Check if we need to check for the vibration permission...
        if (vibrationPermissionGranted == NotChecked)
        {
            // Okay, this functionality behaves differently on different APIs
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // For Android 6.0+...
                if (UnityPlayer.currentActivity.getApplicationContext().checkSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED)
                {
                    // We have permission!
                    vibrationPermissionGranted = IsAvailable;
                } else
                {
                    // The result is cached, so once denied, every later Vibrate call returns early
                    // without checking again.
                    vibrationPermissionGranted = IsNotAvailable;
                }
            } else
            {
                // For Android <6.0
                if (UnityPlayer.currentActivity.getPackageManager().checkPermission(Manifest.permission.VIBRATE, UnityPlayer.currentActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED)
                {
                    vibrationPermissionGranted = IsAvailable;
                } else
                {
                    vibrationPermissionGranted = IsNotAvailable;
                }
            }
        }

        // If we got in here and have determined that the permission is not granted, cancel anything else we need to do.
        if (vibrationPermissionGranted == IsNotAvailable)
        {
            Log.i(logTag, "Vibrate: The user has not granted vibration permissions!");
            return;
        }


        if (vibration == null)
        {
            Log.i(logTag, "Vibrate: Getting vibrator service");
            // getSystemService can return null, which the next check handles.
            vibration = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        }

        if (vibration == null)
        {
            Log.i(logTag, "Vibrate: Could not retrieve vibration service!");
            return;
        }

        if (vibrationAvailability == NotChecked)
        {
            // hasVibrator() is queried once, then the answer is reused.
            vibrationAvailability = vibration.hasVibrator() ? IsAvailable : IsNotAvailable;
        }


        if (vibrationAvailability != IsAvailable)
        {
            Log.i(logTag, "Vibrate: The hardware does not have vibration capability!");
            return;
        }


        // For example, 0.25 seconds becomes 250 ms. Fractions of a millisecond are truncated.
        long duration = (long)(timeInSeconds * 1000f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // createOneShot accepts only 1 to 255 or the default-amplitude constant. Clamping
            // keeps values like 300 or 0 from throwing, at the cost of never passing the default.
            if (amplitude > 255)
            { amplitude = 255; }
            else if (amplitude < 1)
            { amplitude = 1; }

            Log.i(logTag, "Vibrate: with vibrationEffect");
            vibration.vibrate(VibrationEffect.createOneShot(duration, amplitude));
        } else
        {
            Log.i(logTag, "Vibrate: basic vibration");
            // Below API 26, amplitude is ignored.
            vibration.vibrate(duration);
        }
    }



    //region Hardware info

    /**
     * Prints out debug info about the current device.
     */
    public static void PrintHardwareInfo()
    {
        Log.i(logTag, "HardwareInfo - SERIAL: " + Build.SERIAL);
        Log.i(logTag, "HardwareInfo - MODEL: " + Build.MODEL);
        Log.i(logTag, "HardwareInfo - ID: " + Build.ID);
        Log.i(logTag, "HardwareInfo - Manufacture: " + Build.MANUFACTURER);
        Log.i(logTag, "HardwareInfo - brand: " + Build.BRAND);
        Log.i(logTag, "HardwareInfo - type: " + Build.TYPE);
        Log.i(logTag, "HardwareInfo - user: " + Build.USER);
        Log.i(logTag, "HardwareInfo - BASE: " + Build.VERSION_CODES.BASE);
        Log.i(logTag, "HardwareInfo - INCREMENTAL " + Build.VERSION.INCREMENTAL);
        Log.i(logTag, "HardwareInfo - BOARD: " + Build.BOARD);
        Log.i(logTag, "HardwareInfo - HARDWARE: " + Build.HARDWARE);
        Log.i(logTag, "HardwareInfo - BRAND " + Build.BRAND);
        Log.i(logTag, "HardwareInfo - HOST " + Build.HOST);
        Log.i(logTag, "HardwareInfo - FINGERPRINT: " + Build.FINGERPRINT);
        Log.i(logTag, "HardwareInfo - Version Code: " + Build.VERSION.RELEASE);
    }

    /**
     * @return The name of the hardware of this device
     */
    public static String GetHardwareName()
    {
        Log.i(logTag, "HardwareInfo - HARDWARE: " + Build.HARDWARE);
        return Build.HARDWARE;
    }

    //endregion



    //region App Not Responding (ANR) options

    /**
     * Uses the ANR-WatchDog library to listen for ANR errors with a custom timeout and reports them through the callback.
     *
     * @param timeoutInMillis Time between which an ANR event occurs.
     */
    public static void StartAnrWatchDog(int timeoutInMillis, boolean reportMainThreadOnly, String threadNamePrefix, boolean ignoreDebugger)
    {
        // The watchdog runs on its own thread and posts to the main thread to detect stalls longer
        // than timeoutInMillis.
        ANRWatchDog anrWatchDog = new ANRWatchDog(timeoutInMillis);
        anrWatchDog.setANRListener(new ANRWatchDog.ANRListener()
        {
            @Override
            public void onAppNotResponding(ANRError error)
            {
                // Runs on the watchdog thread. SetCallback must have been called before an ANR is
                // reported.
                callback.OnAppNotResponding(error.getMessage());
            }
        });

        if (reportMainThreadOnly)
        {anrWatchDog.setReportMainThreadOnly();}
        else
        {anrWatchDog.setReportAllThreads();}

        // When true, ANRs are not reported while a debugger is attached.
        anrWatchDog.setIgnoreDebugger(ignoreDebugger);
        anrWatchDog.setReportThreadNamePrefix(threadNamePrefix);

        anrWatchDog.start();
        Log.i(logTag, "ANR WatchDog started... woof!");
    }

    //endregion



    //region Utility functions

    public static void RestartApp(String packageNameToLaunch) {
        Activity activity = UnityPlayer.currentActivity;
        Intent mStartActivity = activity.getPackageManager().getLaunchIntentForPackage(packageNameToLaunch);
        // NEW_TASK with CLEAR_TASK starts the app in a fresh task and removes the existing back
        // stack.
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(mStartActivity);
        activity.finish();
        // The process is killed only after startActivity, so the launch request is already with
        // the system. Static state such as the cached vibration checks starts over in the new
        // process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static String GetDeviceCarrierName() {
        TelephonyManager telephonyManager = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // The name can be an empty string, for example when there is no network operator.
        return telephonyManager.getNetworkOperatorName();
    }

    public static void ShareText(String title, String content) {
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);

        // The chooser shows the app picker on every share, and title is used as its heading.
        Intent chooser = Intent.createChooser(shareIntent, title);
        UnityPlayer.currentActivity.startActivity(chooser);
    }

    /**
     * Uses the AudioManager to determine if the device audio is enabled or disabled.
     *
     * @return Bool to indicate if the audio is enabled or disabled.
     */
    public static boolean IsDeviceAudioEnabled() {
        AudioManager audioManager = (AudioManager)UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
        // Only the media stream volume is checked. Ringer mode and other streams do not count.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0;
    }

    //endregion

}
