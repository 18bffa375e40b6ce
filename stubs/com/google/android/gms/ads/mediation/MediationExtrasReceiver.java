package com.google.android.gms.ads.mediation;

/**
 * Stand-in for the Google Mobile Ads marker of adapters that take network extras.
 */
public interface MediationExtrasReceiver
{
}
