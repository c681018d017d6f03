/*
 * Checks the tutorial screen reached from the main screen's tutorial entry. The ViewPager page and
 * the selected state of the two tab labels must agree, whether the tab was chosen by tapping a
 * label or by the TAB_CURRENT extra in the starting intent. Each check also waits until all seven
 * course images of both pages have replaced their placeholders with Glide's loaded bitmap. It
 * polls the main looper because the loads finish off the test thread.
 */
package com.example.lupingshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import com.example.lupingshenqi.activities.settings.UsingCourseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tutorial from the tools page: its floating and notification tabs and their course images. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private static UsingCourseActivity open(Intent intent) {
        // Builds the activity from the given intent, then runs the posted work so the first page
        // and images start.
        UsingCourseActivity course = Robolectric.buildActivity(UsingCourseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return course;
    }

    /** The tab shown and selected, and the course images of both pages loaded over their placeholders. */
    private static void assertTab(Activity course, int tab) throws InterruptedException {
        assertEquals(tab, ((ViewPager) course.findViewById(R.id.fragment_view_pager)).getCurrentItem());
        // Exactly one label is selected, matching the current page index.
        assertEquals(tab == 0, course.findViewById(R.id.txt_floating_using).isSelected());
        assertEquals(tab == 1, course.findViewById(R.id.txt_notice_using).isSelected());
        for (String page : new String[]{"fragment_floating_using_course_", "fragment_notice_using_course_icon_"}) {
            for (int i = 1; i <= 7; i++) {
                // Image ids are found by name, suffixes 1 to 7 for each page prefix.
                int id = course.getResources().getIdentifier(page + i, "id", course.getPackageName());
                ImageView image = (ImageView) course.findViewById(id);
                // Waits up to 100 rounds of 20 ms, about two seconds per image, idling the main
                // looper each round so Glide's posted results are applied.
                for (int wait = 0; wait < 100 && !loaded(image.getDrawable()); wait++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertTrue(page + i, loaded(image.getDrawable()));
            }
        }
    }

    /** Glide fades from the placeholder shape to the loaded course image. */
    private static boolean loaded(Drawable drawable) {
        // A finished load is either the bitmap drawable itself or a crossfade whose second layer
        // is that bitmap.
        return drawable instanceof GlideBitmapDrawable || drawable instanceof TransitionDrawable
                && ((TransitionDrawable) drawable).getDrawable(1) instanceof GlideBitmapDrawable;
    }

    @Test
    public void tutorialTabsSelectByTapAndByIntent() throws Exception {
        StartApp.launch().findViewById(R.id.activity_main_tutorial).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UsingCourseActivity.class.getName(), intent.getComponent().getClassName());
        UsingCourseActivity course = open(intent);
        assertTab(course, UsingCourseActivity.TAB_FLOATING);
        course.findViewById(R.id.txt_notice_using).performClick();
        // Runs the work the tap posted before the tab is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(course, UsingCourseActivity.TAB_NOTICE);
        course.findViewById(R.id.txt_floating_using).performClick();
        assertTab(course, UsingCourseActivity.TAB_FLOATING);

        // The same intent with TAB_CURRENT set to TAB_NOTICE opens a second instance directly on
        // the notice tab.
        assertTab(open(intent.putExtra(UsingCourseActivity.TAB_CURRENT, UsingCourseActivity.TAB_NOTICE)),
                UsingCourseActivity.TAB_NOTICE);
    }
}
