package com.drasaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does: the launcher intent opens Splash, and the intent that Splash
 * starts after its delay opens the game activity.
 */
public final class GameStart
{
    public static Intent launcherIntent()
    {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    public static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException
    {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** Waits past Splash's 2500 ms switch for the intent that it starts. */
    public static Intent awaitStarted(Activity splash) throws InterruptedException
    {
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Splash opened nothing");
    }

    /** Opens the game activity through Splash, from the given launch intent. */
    public static ActivityController<? extends Activity> openGame(Intent launch) throws Exception
    {
        return open(awaitStarted(open(launch).get()));
    }
}
