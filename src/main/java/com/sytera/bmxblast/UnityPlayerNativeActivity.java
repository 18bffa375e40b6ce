package com.sytera.bmxblast;

import android.os.Bundle;

import com.google.unity.ads.MyBannerActivityExtend;
import com.unity3d.player.UnityPlayer;

/**
 * The game activity that Splash opens. Its content is the Unity player, which hands this activity
 * on to the plug-ins through UnityPlayer.currentActivity.
 */
public class UnityPlayerNativeActivity extends MyBannerActivityExtend {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new UnityPlayer(this));
    }
}
