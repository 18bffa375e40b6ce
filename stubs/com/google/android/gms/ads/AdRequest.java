package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a Google Mobile Ads request: it only carries the network extras added, one bundle
 * per adapter class, the last one added winning.
 */
public class AdRequest
{
    private final Map<String, Bundle> networkExtras;

    private AdRequest(Map<String, Bundle> networkExtras)
    {
        this.networkExtras = networkExtras;
    }

    public Bundle getNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass)
    {
        return networkExtras.get(adapterClass.getName());
    }

    public static class Builder
    {
        private final Map<String, Bundle> networkExtras = new LinkedHashMap<>();

        public Builder addNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass, Bundle networkExtras)
        {
            this.networkExtras.put(adapterClass.getName(), networkExtras);
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest(new LinkedHashMap<>(networkExtras));
        }
    }
}
