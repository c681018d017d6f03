/*
 * Tests the screenshot flow: the consent request from the floating panel, what ScreenShotFor21
 * gives back after a capture or a failed display, saving a captured image behind the current
 * screen (toast and notification 3) or in front of it (ScreenshotActivity with sharing), and the
 * My Screenshots list. Projection stands in for a granted projection and is handed to
 * ProjectionHelper's static listener by reflection. saveCaptured skips capturing: it writes a JPEG
 * to the temporary path and calls the private saveScreenshot directly.
 */
package com.example.lupingshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.VirtualDisplay;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lupingshenqi.activities.ScreenshotActivity;
import com.example.lupingshenqi.activities.usercenter.MyScreenshotsActivity;
import com.example.lupingshenqi.dialog.ScreenshotDialog;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.PreferenceHelper;
import com.example.lupingshenqi.utils.mediarecorder.ProjectionHelper;
import com.example.lupingshenqi.utils.screenshots.RequestScreenshotActivity;
import com.example.lupingshenqi.utils.screenshots.ScreenShot;
import com.example.lupingshenqi.utils.screenshots.ScreenShotFor21;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/** Screenshots from the tools (consent, saving behind or in front) and the My Screenshots screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aScreenshotFromTheFloatingPanelAsksForConsentAndARefusalEndsInTheFailureToast() throws Exception {
        RecordingTest.tapOnFloatingTools(app, R.id.float_pic);
        Intent request = null;
        // The request screen starts later, so the loop polls for up to 4 seconds (200 times 20
        // ms).
        for (int i = 0; i < 200 && request == null; i++) {
            Thread.sleep(20);
            request = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(RequestScreenshotActivity.class.getName(), request.getComponent().getClassName());
        RequestScreenshotActivity activity = Robolectric.buildActivity(RequestScreenshotActivity.class, request).setup().get();
        // Lets the request screen's delayed work start the system consent screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(consent.getComponent().getClassName().contains("MediaProjectionPermissionActivity"));

        int toasts = ShadowToast.shownToastCount();
        // An OK result with an empty intent still ends in the root-failure toast, shown exactly
        // once.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.toast_screenshot_fail_root), ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    /** The granted projection: its display draws one frame into the reader's surface, or fails. */
    public static class Projection {
        /**
         * When true, createVirtualDisplay throws, as when no display can be made.
         */
        final boolean fails;
        /**
         * Set by stop, so a test can check that the projection was given back.
         */
        boolean stopped;

        Projection(boolean fails) {
            this.fails = fails;
        }

        /**
         * One red frame is drawn into the reader's surface through a canvas, which stands for the
         * captured screen. The returned display is null.
         */
        public Object createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                           Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            if (fails) {
                throw new IllegalStateException("no display");
            }
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.RED);
            surface.unlockCanvasAndPost(canvas);
            return null;
        }

        public void stop() {
            stopped = true;
        }
    }

    @Test
    public void aCaptureOrAFailedDisplayGivesBackProjectionAndReaderAndOnlyARefusalReportsRootDenied() throws Exception {
        // Counts calls to the callback passed to createScreenshot.
        int[] denied = {0};
        ScreenShot shot = ScreenShot.createScreenshot(app, new Handler(), () -> denied[0]++);
        // The static listener, the screenshot's imageReader field and the reader shadow's
        // readerValid flag are all private, so they are reached by reflection.
        Field listener = ProjectionHelper.class.getDeclaredField("listener");
        listener.setAccessible(true);
        Field reader = ScreenShotFor21.class.getDeclaredField("imageReader");
        reader.setAccessible(true);
        Field open = ShadowImageReader.class.getDeclaredField("readerValid");
        open.setAccessible(true);
        // The first pass captures a frame; the second pass throws from createVirtualDisplay.
        for (boolean fails : new boolean[] {false, true}) {
            shot.startScreenShot(40, 60, 160);
            ProjectionHelper.decrementStartCount();
            Projection projection = new Projection(fails);
            ((ProjectionHelper.ProjectionListener) listener.get(null)).onProjectionReady(projection);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // In both passes the projection is stopped and the image reader is closed.
            assertTrue(projection.stopped);
            assertFalse(((AtomicBoolean) open.get(Shadow.extract(reader.get(shot)))).get());
        }
        // Neither a capture nor a failed display calls the callback. Only notifyFailed does, once.
        assertEquals(0, denied[0]);
        ProjectionHelper.notifyFailed();
        assertEquals(1, denied[0]);
    }

    /** Writes a captured image to the temp file, as the capture does, and saves it. */
    private String saveCaptured(String popupMethod) throws Exception {
        // "back" saves behind the current screen and "front" opens ScreenshotActivity.
        new PreferenceHelper().saveString("screen_popup_method", popupMethod);
        ScreenShot shot = ScreenShot.createScreenshot(app, new Handler(), null);
        assertTrue(shot instanceof ScreenShotFor21);
        String temp = CommonHelper.getAdaptivePath(app, ".tmp.jpg", false);
        // A 20 by 60 JPEG at the temporary path; the height of 60 identifies it after saving.
        image(new File(temp), 60, System.currentTimeMillis());
        // saveScreenshot is private, so it is invoked by reflection.
        Method save = ScreenShot.class.getDeclaredMethod("saveScreenshot");
        save.setAccessible(true);
        save.invoke(shot);
        shadowOf(Looper.getMainLooper()).idle();
        return temp;
    }

    @Test
    public void behindTheScreenTheImageIsSavedAndAnnounced() throws Exception {
        String temp = saveCaptured("back");
        // The temporary file is gone and the folder holds exactly one file.
        assertFalse(new File(temp).exists());
        File[] saved = new File(temp).getParentFile().listFiles();
        assertEquals(1, saved.length);
        // The saved name is eight digits, an underscore, six digits and .jpg.
        assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
        assertEquals(60, BitmapFactory.decodeFile(saved[0].getPath()).getHeight());
        String message = app.getString(R.string.toast_screenshot_success_and_save, saved[0].getPath());
        assertEquals(message, ShadowToast.getTextOfLatestToast());

        // Notification id 3 carries the same message, and tapping it opens My Screenshots.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(3);
        assertEquals(app.getString(R.string.text_screenshot_success), shadowOf(notification).getContentTitle());
        assertEquals(message, shadowOf(notification).getContentText());
        assertEquals(MyScreenshotsActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aScreenshotThatCannotBeWrittenKeepsItsImageAndIsReportedAsFailed() throws Exception {
        File dir = new File(CommonHelper.getAdaptivePath(app, "", false));
        // Folders are created with the timestamp names for now, now plus 1 second and now plus 2
        // seconds. The save's target name is then already taken by a folder, so the write fails.
        for (int second = 0; second < 3; second++) {
            Date when = new Date(new Date().getTime() + 1000L * second);
            new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(when) + ".jpg").mkdirs();
        }
        String temp = saveCaptured("back");
        // The temporary image is still there after the failure.
        assertEquals(60, BitmapFactory.decodeFile(temp).getHeight());
        assertEquals(app.getString(R.string.toast_screenshot_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(3));
    }

    @Test
    public void inFrontTheScreenshotScreenShowsSavesAndSharesTheImage() throws Exception {
        String temp = saveCaptured("front");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenshotActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(ScreenshotActivity.class, intent).setup().get();
        // The saved path arrives as the des_path extra and lies in the same folder as the
        // temporary file.
        File saved = new File(intent.getStringExtra("des_path"));
        assertEquals(new File(temp).getParent(), saved.getParent());
        assertEquals(60, BitmapFactory.decodeFile(saved.getPath()).getHeight());

        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("file://" + temp), share.getParcelableExtra(Intent.EXTRA_STREAM));
        activity.findViewById(R.id.img_close).performClick();
        assertTrue(activity.isFinishing());
    }

    private static void image(File file, int height, long modified) throws Exception {
        // Writes a JPEG 20 pixels wide at quality 90.
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(20, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The modified time is set after the stream is closed, since writing would update it. The
        // list is ordered by this time.
        file.setLastModified(modified);
    }

    private static void deleteFirstRow(ListView list) {
        // Tapping the row's content opens its menu, which contains the delete button.
        list.getChildAt(0).findViewById(R.id.activity_user_screenshots_item_content).performClick();
        list.getChildAt(0).findViewById(R.id.activity_user_screenshots_item_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads each visible row's name text in list order.
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.activity_user_screenshots_item_name)).getText().toString());
        }
        return texts;
    }

    @Test
    public void myScreenshotsListsOpensAndDeletesTheSavedImages() throws Exception {
        File dir = new File(CommonHelper.getAdaptivePath(app, "", false));
        // The modified times are 1,000,000, 3,000,000 and 4,000,000 ms. The list is expected to
        // show b, then a, newest first, with names shown without the extension. .tmp.jpg is the
        // newest file but is expected not to appear.
        image(new File(dir, "a.jpg"), 30, 1000000L);
        image(new File(dir, "b.jpg"), 40, 3000000L);
        image(new File(dir, ".tmp.jpg"), 50, 4000000L);
        File undeletable = new File(dir, "c");
        undeletable.mkdirs();
        image(new File(undeletable, "inner.jpg"), 10, 0L);
        // The folder's time is set after its inner file is written, so it stays at 500,000 ms and
        // the folder sorts last.
        undeletable.setLastModified(500000L);
        StartApp.launch().findViewById(R.id.activity_main_screen_shot).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(MyScreenshotsActivity.class, intent).setup().get();
        // The list becomes visible once loading finishes; the loop waits up to 2 seconds (100
        // times 20 ms).
        for (int i = 0; i < 100 && ((View) screen.findViewById(R.id.activity_my_screenshots_listview)).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = (ListView) screen.findViewById(R.id.activity_my_screenshots_listview);
        assertEquals(Arrays.asList("b", "a", "c"), rows(list));
        List<String> texts = StartApp.visibleTexts(screen.getWindow().getDecorView());
        // The storage path is shown with a trailing slash, and b.jpg's size is shown in formatted
        // form.
        assertTrue(texts.contains(app.getString(R.string.text_store_path, dir.getPath() + "/")));
        assertTrue(texts.contains(CommonHelper.formatSize(new File(dir, "b.jpg").length())));

        View first = list.getChildAt(0);
        View menu = first.findViewById(R.id.activity_user_screenshots_item_menu_layout);
        first.findViewById(R.id.activity_user_screenshots_item_content).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Back first closes the open menu instead of finishing the screen.
        screen.onBackPressed();
        assertEquals(View.GONE, menu.getVisibility());
        assertFalse(screen.isFinishing());

        first.findViewById(R.id.activity_user_screenshots_item_content).performClick();
        first.findViewById(R.id.activity_user_screenshots_item_open).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ScreenshotDialog && dialog.isShowing());
        ImageView shown = (ImageView) dialog.findViewById(R.id.img_screenshot);
        // The dialog shows b.jpg, the image of height 40.
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight());
        dialog.dismiss();

        first.findViewById(R.id.activity_user_screenshots_item_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(dir, "b.jpg").exists());
        assertEquals(Arrays.asList("a", "c"), rows(list));
        deleteFirstRow(list);
        assertEquals(Arrays.asList("c"), rows(list));
        // "c" is a folder with a file in it: the delete fails, and the row stays until it is empty.
        deleteFirstRow(list);
        assertEquals(Arrays.asList("c"), rows(list));
        new File(undeletable, "inner.jpg").delete();
        deleteFirstRow(list);
        assertEquals(0, list.getChildCount());
        assertTrue(StartApp.visibleTexts(screen.getWindow().getDecorView()).contains(app.getString(R.string.nodata_screenshots)));
        // With no menu open, back finishes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
