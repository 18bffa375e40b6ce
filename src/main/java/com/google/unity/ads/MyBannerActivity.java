/*
 * Registers an empty pause handler as an androidx lifecycle observer, so pausing the owner does
 * nothing.
 */
package com.google.unity.ads;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class MyBannerActivity implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void OnPause(){
    }
}
