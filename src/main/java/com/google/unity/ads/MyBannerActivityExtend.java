/*
 * Activity that hides the shared Banner instance whenever the platform reports the user is leaving
 * it.
 */
package com.google.unity.ads;

import android.app.Activity;
import android.util.Log;

public class MyBannerActivityExtend extends Activity{

    @Override
    protected void onUserLeaveHint() {
        Log.v("Unity", "onUserLeaveHint");
        super.onUserLeaveHint();
        Banner.instance.hide();
    }
}
