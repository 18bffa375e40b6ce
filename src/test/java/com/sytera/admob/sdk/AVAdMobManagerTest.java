/*
 * Tests the AdMob plug-in manager against the game activity opened through Splash. Each test
 * starts from an empty request configuration and a fresh consent reader. This matters because
 * MobileAds keeps one process-wide configuration that would otherwise carry tags and test devices
 * from one test into the next. Log checks search Robolectric's captured lines under the plug-in's
 * tag. The cases cover initialisation, the under-age and child tags, content rating by age, volume
 * and mute, request extras and the verbose-logging switch.
 */
package com.sytera.admob.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.drasaza.GameStart;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.sytera.admob.sdk.callbacks.ManagerCallbacks;
import com.sytera.plugininterface.avconsentmanagement.AVConsentManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AVAdMobManagerTest
{
    private static final String TAG = "AVAdMob/Native";

    private Activity game;
    private int initialised;
    /**
     * Counts calls to OnInitialised, so a test can check the callback ran exactly once or not at
     * all.
     */
    private final ManagerCallbacks callbacks = () -> initialised++;
    private AVAdMobManager manager;

    /**
     * An empty adapter class gives SetAdapterExtras a second network key besides AdMobAdapter.
     */
    public static class OtherAdapter implements MediationExtrasReceiver {}

    @Before
    public void openGame() throws Exception
    {
        GameStart.openGame(GameStart.launcherIntent());
        game = UnityPlayer.currentActivity;
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        // Its preferences start empty, so no vendor consent is stored until a test writes one.
        new AVConsentManager(game);
        manager = new AVAdMobManager(game, callbacks, true);
    }

    /**
     * True when any captured line under the plug-in tag has the given priority and contains the
     * text.
     */
    private static boolean logged(int priority, String part)
    {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
            if (item.type == priority && item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initialiseLogsAdapterStatusThenCallsBack()
    {
        manager.Initialise();

        assertEquals(1, initialised);
        assertTrue(logged(android.util.Log.INFO, "MEDIATION ADAPTER STATUS"));
        assertTrue(logged(android.util.Log.INFO, "STATUS: READY"));
    }

    @Test
    public void initialiseWithoutActivityLogsAnErrorAndNeverCallsBack()
    {
        // The activity is null and verbose logging is off; the error still appears because
        // LogError does not check the verbose flag.
        new AVAdMobManager(null, callbacks, false).Initialise();

        assertEquals(0, initialised);
        assertTrue(logged(android.util.Log.ERROR, "activity is null"));
    }

    @Test
    public void requestConfigTagsByRegionAndAgeAndLogsStoredConsent()
    {
        // In the EEA at age 12, the user is tagged under the age of consent, the child-directed
        // tag stays unset at -1, and the rating is T.
        manager.SetRequestConfig(true, 12, new String[] {"device-a"});
        RequestConfiguration config = MobileAds.getRequestConfiguration();
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, config.getTagForUnderAgeOfConsent());
        assertEquals(-1, config.getTagForChildDirectedTreatment());
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_T, config.getMaxAdContentRating());
        assertEquals(Collections.singletonList("device-a"), config.getTestDeviceIds());
        assertTrue(AVAdMobManager.IsUserUnderage());
        assertTrue(AVAdMobManager.IsInEEA());
        assertTrue(logged(android.util.Log.INFO, "AdMobConsent=false"));

        // Builds an 800-character string of zeros with only index 754 set, which is the character
        // GetConsentForNetwork(755) reads; the logged AdMob consent then turns true.
        char[] consents = new char[800];
        Arrays.fill(consents, '0');
        consents[754] = '1';
        PreferenceManager.getDefaultSharedPreferences(game).edit().putString("IABTCF_VendorConsents", new String(consents)).commit();
        // Outside the EEA at 13, the child-directed tag is set false, while the under-age tag from
        // the earlier call stays. The empty device list also leaves the earlier test device in
        // place.
        manager.SetRequestConfig(false, 13, new String[0]);
        config = MobileAds.getRequestConfiguration();
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE, config.getTagForChildDirectedTreatment());
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, config.getTagForUnderAgeOfConsent());
        assertEquals(Collections.singletonList("device-a"), config.getTestDeviceIds());
        assertFalse(AVAdMobManager.IsUserUnderage());
        assertFalse(AVAdMobManager.IsInEEA());
        assertTrue(logged(android.util.Log.INFO, "AdMobConsent=true"));

        // At 13 in the EEA the user is not under age, so that tag turns false; at 12 outside the
        // EEA the child-directed tag turns true. A null device list is accepted.
        manager.SetRequestConfig(true, 13, null);
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE, MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent());
        manager.SetRequestConfig(false, 12, null);
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
    }

    @Test
    public void maxContentRatingFollowsAgeBands()
    {
        // Ages 16, 15, 7 and 6 sit on each side of the band edges, giving MA, T, PG and G in that
        // order.
        int[] ages = {16, 15, 7, 6};
        String[] ratings = {"MA", "T", "PG", "G"};
        for (int i = 0; i < ages.length; i++) {
            manager.SetRequestConfig(false, ages[i], null);
            assertEquals("age " + ages[i], ratings[i], MobileAds.getRequestConfiguration().getMaxAdContentRating());
        }
    }

    @Test
    public void volumeOfZeroMutesAndAPositiveOneUnmutes()
    {
        // Volume 0 mutes; a positive volume unmutes and reaches MobileAds unchanged.
        manager.SetVolume(0f);
        assertTrue(MobileAds.isAppMuted());

        manager.SetVolume(0.4f);
        assertFalse(MobileAds.isAppMuted());
        assertEquals(0.4f, MobileAds.getAppVolume(), 0f);

        manager.SetMuted(true);
        assertTrue(MobileAds.isAppMuted());
    }

    @Test
    public void adRequestCarriesTheAdMobBundleThenEachAddedBundle()
    {
        Bundle other = new Bundle();
        manager.SetAdapterExtras(OtherAdapter.class, other);
        AdRequest request = manager.GetAdRequest().build();
        // The AdMob bundle exists without being set and carries adw as the string "true"; a bundle
        // added for another adapter comes back as the same object.
        assertEquals("true", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("adw"));
        assertSame(other, request.getNetworkExtrasBundle(OtherAdapter.class));

        Bundle admob = new Bundle();
        manager.SetAdapterExtras(AdMobAdapter.class, admob);
        // Setting a bundle for AdMobAdapter itself replaces the built-in one.
        assertSame(admob, manager.GetAdRequest().build().getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void verboseLogsFollowTheLastManagerWhileErrorsAlwaysShow()
    {
        // Each new manager rewrites the static verbose flag, so info logging follows whichever
        // manager was created last.
        new AVAdMobManager(game, callbacks, false);
        AVUtils.Log("quiet line");
        AVUtils.LogError("error line");
        new AVAdMobManager(game, callbacks, true);
        AVUtils.Log("loud line");

        assertFalse(logged(android.util.Log.INFO, "quiet line"));
        assertTrue(logged(android.util.Log.ERROR, "error line"));
        assertTrue(logged(android.util.Log.INFO, "loud line"));
    }
}
