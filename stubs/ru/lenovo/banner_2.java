package ru.lenovo;

import android.app.Activity;

/**
 * Stand-in for an outside ad banner: it shows no ad.
 */
public class banner_2 {

    public static void lenovo(Activity activity) {
    }
}
