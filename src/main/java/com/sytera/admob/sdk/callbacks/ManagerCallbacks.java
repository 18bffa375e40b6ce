package com.sytera.admob.sdk.callbacks;

/**
 * Implemented by the Unity scripts to hear back from AVAdMobManager.
 */
public interface ManagerCallbacks
{
    void OnInitialised();
}
