package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

/**
 * Stand-in for the Google Mobile Ads SDK entry point: no ad network is reached. Initialising
 * reports this stand-in as its one adapter, and the request configuration, volume and mute
 * setting are kept for whoever reads them.
 */
public class MobileAds
{
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static float appVolume = 1f;
    private static boolean appMuted;

    public static void initialize(Context context, OnInitializationCompleteListener listener)
    {
        AdapterStatus status = new AdapterStatus(AdapterStatus.State.READY, "Stand-in: no ad network", 0);
        listener.onInitializationComplete(new InitializationStatus(Collections.singletonMap(MobileAds.class.getName(), status)));
    }

    public static RequestConfiguration getRequestConfiguration()
    {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration)
    {
        requestConfiguration = configuration;
    }

    public static void setAppVolume(float volume)
    {
        appVolume = volume;
    }

    public static float getAppVolume()
    {
        return appVolume;
    }

    public static void setAppMuted(boolean muted)
    {
        appMuted = muted;
    }

    public static boolean isAppMuted()
    {
        return appMuted;
    }
}
