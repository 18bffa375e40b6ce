/*
 * Sets up the Google Mobile Ads SDK for a host activity. The constructor stores the activity and
 * callbacks and publishes the new object as a static singleton. Initialise starts the SDK and,
 * once adapter status has been logged, reports back through ManagerCallbacks.OnInitialised.
 * SetRequestConfig turns the user's age and EEA flag into age tags and a maximum content rating
 * and installs them globally. GetAdRequest returns builders carrying an AdMob extras bundle plus
 * every adapter bundle registered through SetAdapterExtras; the static accessors read the most
 * recently constructed manager, so one must exist first.
 */
package com.sytera.admob.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.sytera.admob.sdk.callbacks.ManagerCallbacks;
import com.sytera.plugininterface.avconsentmanagement.AVConsentManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AVAdMobManager {

    /**
     * Each constructor call replaces this, and Instance returns null until a manager has been
     * constructed.
     */
    private static AVAdMobManager instance;
    public static AVAdMobManager Instance() { return instance; }

    /**
     * Needs a constructed manager. userAge stays 0 until SetRequestConfig runs, so before that
     * this reports true (0 < 13).
     */
    public static boolean IsUserUnderage() { return instance.userAge < AgeOfConsent; }
    public static boolean IsInEEA() { return instance.isInEEA; }

    private final ManagerCallbacks callbacks;
    private final Activity unityActivity;
    /**
     * Shared threshold for IsUserUnderage and both tagging branches of SetRequestConfig; ages at
     * or above it count as of age.
     */
    public static final int AgeOfConsent = 13;

    /**
     * Static, so the printLogs value from the last constructed manager applies to the whole
     * process.
     */
    public static boolean verboseLoggingEnabled;

    public AVAdMobManager(Activity activity, ManagerCallbacks callbacks, boolean printLogs)
    {
        this.unityActivity = activity;
        this.callbacks = callbacks;
        verboseLoggingEnabled = printLogs;
        instance = this;
    }


    /**
     * Asynchronous: this returns at once, and the listener later logs per-adapter status and then
     * calls OnInitialised. With a null activity it logs an error and never calls back.
     */
    public void Initialise()
    {
        AVUtils.Log("Initialising...");
        if (unityActivity == null) { AVUtils.LogError("Cannot initialise when the activity is null!"); return; }

        MobileAds.initialize(unityActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AVUtils.Log("Initialisation complete!");
                LogAdapterStatus(initializationStatus);
                callbacks.OnInitialised();
            }
        });
    }

    /**
     * Written here only by SetRequestConfig and read by the static accessors.
     */
    public int userAge;
    public boolean isInEEA = false;

    /**
     * Starts from the SDK's current global configuration, so settings made elsewhere are kept,
     * then overrides the age tags, the rating and optionally the test devices. Inside the EEA only
     * the under-age-of-consent tag is set; outside it, only the child-directed tag. Example: age
     * 14 outside the EEA gives child-directed FALSE and rating T, and age 10 inside it gives
     * under-age TRUE and rating PG.
     */
    public void SetRequestConfig(boolean userInEEA, int age, String[] testDeviceIds)
    {
        isInEEA = userInEEA;
        userAge = age;

        RequestConfiguration.Builder requestConfiguration = MobileAds.getRequestConfiguration().toBuilder();

        //under age ads
        String underAgeLog = "";
        if (isInEEA)
        {
            if (userAge >= AgeOfConsent) { requestConfiguration.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE); underAgeLog = " -TagForUnderAgeOfConsent=FALSE"; }
            else { requestConfiguration.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE); underAgeLog = " -TagForUnderAgeOfConsent=TRUE"; }
        }
        else
        {
            if (userAge >= AgeOfConsent) { requestConfiguration.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE); underAgeLog = " -TagForChildDirectedTreatment=FALSE"; }
            else { requestConfiguration.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE); underAgeLog = " -TagForChildDirectedTreatment=TRUE"; }
        }

        //age rating
        String rating = "";
        // Bands are 16+ MA, 12–15 T, 7–11 PG, and below 7 (negative ages included) G. Age 12
        // therefore gets T while still counting as under AgeOfConsent.
        if (userAge >= 16) { requestConfiguration.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA); rating = "MA"; }
        else if (userAge >= 12) { requestConfiguration.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T); rating = "T"; }
        else if (userAge >= 7) { requestConfiguration.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG); rating = "PG"; }
        else { requestConfiguration.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G); rating = "G"; }
        AVUtils.Log("AV_ADVERT -MaxContentAgeRating="+rating+underAgeLog);

        //add the test ids
        if (testDeviceIds != null && testDeviceIds.length > 0)
        {
            // A null or empty array leaves the test device list from the existing configuration
            // unchanged.
            requestConfiguration.setTestDeviceIds(Arrays.asList(testDeviceIds));
        }

        // The configuration is process-wide and applies to requests made after this call.
        MobileAds.setRequestConfiguration(requestConfiguration.build());
        //755 is the consent manager's network id for AdMob
        AVUtils.Log("AV_ADVERT -AdMobConsent="+AVConsentManager.currentInstance.GetConsentForNetwork(755));
    }

    /**
     * A volume of zero or below also mutes, and a positive volume unmutes before the level is set.
     */
    public void SetVolume(float vol)
    {
        SetMuted(vol <= 0);
        MobileAds.setAppVolume(vol);
    }

    public void SetMuted(boolean mute)
    {
        MobileAds.setAppMuted(mute);
    }


    /*
        -----------------------------------------
        ----------  AD CREATION UTILS  ----------
        -----------------------------------------
     */

    public Bundle GetAdRequestBundle()
    {
        // Attached to the AdMob adapter on every builder returned by GetAdRequest.
        Bundle ret = new Bundle();
        ret.putString("adw","true");
        return ret;
    }

    /**
     * Returns an unbuilt builder so callers can add more before build(). The AdMob bundle goes on
     * first, then registered adapter extras in registration order.
     */
    public AdRequest.Builder GetAdRequest()
    {
        AdRequest.Builder ret = new AdRequest.Builder();
        ret.addNetworkExtrasBundle(AdMobAdapter.class, GetAdRequestBundle());

        for (int i = 0; i < networkExtrasList.size(); i++)
        {
            ret.addNetworkExtrasBundle(networkExtrasList.get(i).networkClass, networkExtrasList.get(i).networkBundle);
        }

        return ret;
    }

    /**
     * SetAdapterExtras only appends and nothing clears the list. Registering a class twice adds
     * two entries, and every later GetAdRequest includes all of them.
     */
    private final List<AVAdMobManager.NetworkExtras> networkExtrasList = new ArrayList<>();
    public void SetAdapterExtras(Class<? extends MediationExtrasReceiver> networkAdapterClass, Bundle networkAdapterBundle)
    {
        networkExtrasList.add(new AVAdMobManager.NetworkExtras(networkAdapterClass, networkAdapterBundle));
    }

    /**
     * Immutable pair of a mediation adapter class and its extras bundle. Its private fields are
     * readable by the enclosing manager because the class is nested.
     */
    public static class NetworkExtras
    {
        public NetworkExtras(Class<? extends MediationExtrasReceiver> cls, Bundle bnd) {networkClass = cls; networkBundle = bnd;}
        private final Class<? extends MediationExtrasReceiver> networkClass;
        private final Bundle networkBundle;
    }



    /*
        ---------------------------------
        ----------  DEBUG LOGS  ----------
        ---------------------------------
     */

    private void LogAdapterStatus(InitializationStatus initializationStatus)
    {
        // Builds a single multi-line report with one row per adapter: its latency, then READY, or
        // the SDK's description when not ready. The report goes out in one log call.
        Map<String, AdapterStatus> adapterStatusMap = initializationStatus.getAdapterStatusMap();
        StringBuilder sb = new StringBuilder();
        sb.append("======================================\n");
        sb.append("=====  MEDIATION ADAPTER STATUS  =====\n");
        sb.append("======================================\n");
        for(String adapterName : adapterStatusMap.keySet()){
            AdapterStatus status = adapterStatusMap.get(adapterName);
            sb.append("ADAPTER: ").append(adapterName);
            sb.append(" -- Latency: ").append(status.getLatency());
            sb.append(" -- STATUS: ");
            if (status.getInitializationState() == AdapterStatus.State.READY)
                sb.append("READY\n");
            else {
                sb.append("NOT READY! Reason: ");
                sb.append(status.getDescription());
                sb.append("\n");
            }
        }
        sb.append("======================================\n");
        AVUtils.Log(sb.toString());
    }
}
