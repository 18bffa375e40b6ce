/*
 * Sends the plug-in's log lines to Android's log under one tag: info lines only while verbose
 * logging is on, errors always.
 */
package com.sytera.admob.sdk;

import android.util.Log;

public class AVUtils
{
    /**
     * Writes only while AVAdMobManager.verboseLoggingEnabled is set.
     */
    public static void Log(String message)
    {
        if (AVAdMobManager.verboseLoggingEnabled) {
            Log.i("AVAdMob/Native", message);
        }
    }

    public static void LogError(String message)
    {
        Log.e("AVAdMob/Native", message);
    }
}
