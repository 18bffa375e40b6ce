package com.google.unity.ads;

import android.app.Activity;

/**
 * Stand-in for the Unity ads plug-in's banner: it loads and shows no ad, and only keeps whether
 * it was hidden.
 */
public class Banner
{
    public static Banner instance;

    private boolean hidden;

    public Banner(Activity activity)
    {
        instance = this;
    }

    public void hide()
    {
        hidden = true;
    }

    public boolean isHidden()
    {
        return hidden;
    }
}
