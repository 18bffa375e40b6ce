package com.sytera.plugininterface.nativeutils;

/**
 * Implemented by the Unity scripts to hear back from NativeUtilsManager.
 */
public interface INativeUtilsCallback
{
    void OnAppNotResponding(String message);
}
