/*
 * Checks the start flow from WelcomeActivity, created with the launcher intent. A member's welcome
 * finishes at once and starts MainActivity, whose three ad containers are gone and empty. For a
 * non-member, the splash container stays visible until the splash stub's posted no-ad callback
 * runs. Then MainActivity starts, holding one BannerView in each visible container.
 */
package com.example.lupingshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.example.lupingshenqi.activities.MainActivity;
import com.example.lupingshenqi.activities.WelcomeActivity;
import com.example.lupingshenqi.jpush.MemberUtils;
import com.qq.e.ads.banner.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The welcome screen and the banners on the tools page, for a member and for a non-member. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private WelcomeActivity welcome() {
        // Only created, not started or resumed, so the finish or wait decision is made in
        // onCreate.
        return Robolectric.buildActivity(WelcomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create().get();
    }

    private void assertMainStarted() {
        // getNextStartedActivity also removes the intent from the queue, so each call checks a new
        // start.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertBanners(Activity main, int banners, int visibility) {
        for (int id : new int[]{R.id.activity_main_ad, R.id.activity_main_ad2, R.id.activity_main_ad3}) {
            ViewGroup container = main.findViewById(id);
            assertEquals(visibility, container.getVisibility());
            assertEquals(banners, container.getChildCount());
            // With no banners the type check is skipped, since there is no child.
            assertTrue(banners == 0 || container.getChildAt(0) instanceof BannerView);
        }
    }

    @Test
    public void memberSkipsTheSplashAndSeesNoBanners() throws Exception {
        // Set before the welcome is created, so its onCreate already sees a member.
        MemberUtils.setIsMember(1);
        assertTrue(welcome().isFinishing());
        assertMainStarted();
        assertBanners(StartApp.launch(), 0, View.GONE);
    }

    @Test
    public void nonMemberWaitsForTheSplashThatHasNoAdAndGetsBanners() throws Exception {
        WelcomeActivity welcome = welcome();
        assertFalse(welcome.isFinishing());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.activity_welcome_ad).getVisibility());
        // Runs the SplashAD stub's posted onNoAD, which is what finishes the welcome and starts
        // the main screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());
        assertMainStarted();
        assertBanners(StartApp.launch(), 1, View.VISIBLE);
    }
}
