package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

/**
 * Stand-in for the AdMob adapter: only the class that AdMob's extras bundle is keyed by.
 */
public class AdMobAdapter implements MediationExtrasReceiver
{
}
