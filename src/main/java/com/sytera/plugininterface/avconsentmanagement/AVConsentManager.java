package com.sytera.plugininterface.avconsentmanagement;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the IAB TCF v2 consent that a consent tool keeps in the app's default SharedPreferences.
 */
public class AVConsentManager
{
    /**
     * Set by the constructor; the most recent manager wins.
     */
    public static AVConsentManager currentInstance;

    private final Context context;

    public AVConsentManager(Context context)
    {
        this.context = context;
        currentInstance = this;
    }

    /**
     * @param networkId the IAB vendor id (755 is AdMob's).
     * @return True when character networkId - 1 of IABTCF_VendorConsents is '1'; false where there is no consent stored.
     */
    public boolean GetConsentForNetwork(int networkId)
    {
        String consents = PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_VendorConsents", "");
        return networkId <= consents.length() && consents.charAt(networkId - 1) == '1';
    }
}
