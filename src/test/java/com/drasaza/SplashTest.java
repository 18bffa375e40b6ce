/*
 * Checks how the app starts under Robolectric. The launcher intent opens Splash, which counts the
 * start and shows a full-screen coloured layout with a logo and a loading image. After at least
 * 2500 ms, Splash starts the game activity and finishes. The loading image's size and margins are
 * checked for both portrait and landscape. A third test opens the game through Splash and checks
 * that leaving with Home hides a banner made on the game activity.
 */
package com.drasaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.unity.ads.Banner;
import com.sytera.bmxblast.UnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
    @Test
    public void launcherOpensSplashWhichOpensGameAndCountsTheLaunch() throws Exception
    {
        long start = System.currentTimeMillis();
        Activity splash = GameStart.open(GameStart.launcherIntent()).get();
        assertTrue(splash instanceof Splash);
        // The counter is read from the same preferences file and key that Splash writes;
        // Robolectric starts each test with empty preferences, so one launch gives 1.
        assertEquals(1, splash.getSharedPreferences("25az", 0).getInt("StartCount", 0));
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The content frame's first child is Splash's root layout; its child 0 is the logo and its
        // child 1 is the loading image.
        RelativeLayout screen = (RelativeLayout) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Color.parseColor("#6e9197"), ((ColorDrawable) screen.getBackground()).getColor());
        assertNotNull(((ImageView) screen.getChildAt(0)).getDrawable());
        assertLoadingImage(screen, 45, 138, 352);

        Intent next = GameStart.awaitStarted(splash);
        // The time is measured from before Splash was opened, so this proves the switch waited out
        // the full delay.
        assertTrue(System.currentTimeMillis() - start >= 2500);
        assertEquals(UnityPlayerNativeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity game = GameStart.open(next).get();
        // Opening the started intent must point UnityPlayer.currentActivity at the new game
        // activity, which is what the plug-ins are given.
        assertSame(game, UnityPlayer.currentActivity);
    }

    @Test
    @Config(qualifiers = "land")
    public void loadingImageIsPlacedForLandscape() throws Exception
    {
        Activity splash = GameStart.open(GameStart.launcherIntent()).get();
        RelativeLayout screen = (RelativeLayout) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertLoadingImage(screen, 40, 215, 256);
        GameStart.awaitStarted(splash);
    }

    /**
     * Side is checked as both width and height, and left and top as the margins inside the root
     * layout.
     */
    private static void assertLoadingImage(RelativeLayout screen, int side, int left, int top)
    {
        ImageView loading = (ImageView) screen.getChildAt(1);
        assertNotNull(loading.getDrawable());
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) loading.getLayoutParams();
        assertEquals(side, place.width);
        assertEquals(side, place.height);
        assertEquals(left, place.leftMargin);
        assertEquals(top, place.topMargin);
    }

    @Test
    public void leavingTheGameWithHomeHidesTheBanner() throws Exception
    {
        ActivityController<? extends Activity> game = GameStart.openGame(GameStart.launcherIntent());
        Banner banner = new Banner(UnityPlayer.currentActivity);

        // userLeaving makes the activity receive onUserLeaveHint, the call Android makes when the
        // user presses Home.
        game.userLeaving();

        assertTrue(banner.isHidden());
    }
}
