/*
 * Drives the floating tools end to end under Robolectric: the main screen's open button requests a
 * DesktopService start, the test builds that service itself, then finds the floating window it
 * added to the window manager and works it through touches and clicks. Helpers turn raw touch
 * events into drags and taps on the float button, which reacts to touches rather than to
 * performClick. Recording and screenshot consent reuse NoticeToolsTest's helpers, and reflection
 * reaches the service's recorder to report start and stop as the video recorder would. The static
 * running flag is cleared before each test because it outlives a single test.
 */
package com.example.lupingshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.example.lupingshenqi.NoticeToolsTest.answerConsent;
import static com.example.lupingshenqi.NoticeToolsTest.idleFor;
import static com.example.lupingshenqi.NoticeToolsTest.nextToolsStart;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.lupingshenqi.activities.MainActivity;
import com.example.lupingshenqi.dialog.FloatSettingDialog;
import com.example.lupingshenqi.services.DesktopService;
import com.example.lupingshenqi.tools.ScreenRecorder;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.PreferenceHelper;
import com.example.lupingshenqi.utils.mediarecorder.RequestSRCPerActivity;
import com.example.lupingshenqi.utils.screenshots.RequestScreenshotActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;


/** The floating tools (tools_open_type 0, the default): FWMain as DesktopService creates it. */
@RunWith(RobolectricTestRunner.class)
public class FloatingToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<DesktopService> service;

    @Before
    public void reset() {
        // Other tests leave this static true after starting the service, and the open button and
        // tool-type picker act on it, so each test starts from "not running".
        CommonHelper.mServiceRunning = false;
    }

    /** Taps the tools page's open button and starts the service the way Android would. */
    private Activity openFromMainScreen() throws Exception {
        // If the app shows a dialog first and asks for no start, no service is built and the field
        // stays null, which the MIUI test checks.
        Activity main = StartApp.launch();
        main.findViewById(R.id.activity_main_open_btn).performClick();
        Intent start = nextToolsStart();
        if (start != null) {
            // Robolectric does not run services that the app starts, so the recorded start intent
            // is replayed here with flags 0 and start id 1.
            service = Robolectric.buildService(DesktopService.class, start).create().startCommand(0, 1);
            idleFor(0);
        }
        return main;
    }

    private void startTools() {
        Intent start = new Intent(app, DesktopService.class).putExtra("notice_flag", 1);
        service = Robolectric.buildService(DesktopService.class, start).create().startCommand(0, 1);
        idleFor(0);
    }

    private View floatingTool() {
        // Every view the service added to the window manager is scanned; the one holding the float
        // button is the tool, and null means the service has removed it.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window.findViewById(R.id.float_button) != null) {
                return window;
            }
        }
        return null;
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment, which is enough for the button's touch
        // handling to read positions and tell a drag from a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View button) {
        // Down and up at one point with no move in between reads as a tap, not a drag, so the
        // panel toggles.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
    }

    private static String text(View tool, int id) {
        return ((TextView) tool.findViewById(id)).getText().toString();
    }

    @Test
    public void buttonFloatsAtRememberedPositionStaysAndDragMovesIt() throws Exception {
        // The stored position is read when the window is created, so it must be in preferences
        // before the tools open.
        new PreferenceHelper().putString("tool_position", "30,200");
        Activity main = openFromMainScreen();
        assertNull(ShadowDialog.getLatestDialog());
        // Without MIUI no float-setting dialog appears, and the main screen finishes right after
        // asking for the service.
        assertTrue(main.isFinishing());
        Notification running = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("\"录屏神器\"正在运行", running.extras.getString(Notification.EXTRA_TITLE));

        View tool = floatingTool();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) tool.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(30, params.x);
        assertEquals(200, params.y);

        View button = tool.findViewById(R.id.float_button);
        // The finger moves from (100,100) to (160,180), a shift of (60,80), so the window goes
        // from (30,200) to (90,280) and that pair is saved for the next start.
        touch(button, MotionEvent.ACTION_DOWN, 100, 100);
        touch(button, MotionEvent.ACTION_MOVE, 160, 180);
        touch(button, MotionEvent.ACTION_UP, 160, 180);
        params = (WindowManager.LayoutParams) tool.getLayoutParams();
        assertEquals(90, params.x);
        assertEquals(280, params.y);
        assertEquals("90,280", new PreferenceHelper().getString("tool_position", ""));
        // A gesture that moved counts as a drag, so the panel stays folded.
        assertEquals(View.GONE, tool.findViewById(R.id.float_panel).getVisibility());
    }

    @Test
    public void tapOpensPanelAndTapOrHomeFoldsIt() {
        startTools();
        View tool = floatingTool();
        View panel = tool.findViewById(R.id.float_panel);
        tap(tool.findViewById(R.id.float_button));
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Without root the speed entry is hidden in the panel.
        assertEquals(View.GONE, tool.findViewById(R.id.float_speed).getVisibility());
        tap(tool.findViewById(R.id.float_button));
        assertEquals(View.GONE, panel.getVisibility());

        tap(tool.findViewById(R.id.float_button));
        // The home-key broadcast carries reason "homekey", the value the home receiver folds the
        // panel for.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idleFor(0);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void panelCleansGoesHomeAndRootedSpeedStepsAndSwitches() {
        startTools();
        View tool = floatingTool();
        tap(tool.findViewById(R.id.float_button));
        tool.findViewById(R.id.float_clean).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已清理"));
        assertEquals(View.GONE, tool.findViewById(R.id.float_panel).getVisibility());
        tool.findViewById(R.id.float_home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // performClick runs the listener even though the speed button is hidden without root, so
        // the speed controls are exercised directly.
        tool.findViewById(R.id.float_speed).performClick();
        assertEquals(View.VISIBLE, tool.findViewById(R.id.float_speed_panel).getVisibility());
        // One step down from 0.0 gives -1.0; after the number is tapped it turns blue, gradual
        // mode is on, and one step up gives -0.9, a step of 0.1.
        tool.findViewById(R.id.float_speed_sub).performClick();
        assertEquals("-1.0", text(tool, R.id.float_speed_num));
        tool.findViewById(R.id.float_speed_num).performClick();
        assertEquals(Color.rgb(6, 157, 213), ((TextView) tool.findViewById(R.id.float_speed_num)).getCurrentTextColor());
        tool.findViewById(R.id.float_speed_add).performClick();
        assertEquals("-0.9", text(tool, R.id.float_speed_num));
        tool.findViewById(R.id.float_speed_switch).performClick();
        assertEquals("停止", text(tool, R.id.float_speed_switch));
    }

    @Test
    public void panelRecordsWithRunningTimeAndTakesScreenshots() throws Exception {
        startTools();
        View tool = floatingTool();
        tool.findViewById(R.id.float_record).performClick();
        // The consent is answered with an empty result and no projection, so recording fails and
        // the button returns to its idle label.
        answerConsent(RequestSRCPerActivity.class);
        assertEquals("录屏失败", ShadowToast.getTextOfLatestToast());
        assertEquals("录屏", text(tool, R.id.float_record));

        tool.findViewById(R.id.float_record).performClick();
        // The recorder sits in the service's tools object; calling onStarted stands for the video
        // recorder reporting that capture began.
        ScreenRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "tools"), "recorder");
        recorder.onStarted();
        assertEquals("停止录屏", text(tool, R.id.float_record));
        assertEquals(View.VISIBLE, tool.findViewById(R.id.float_record_time).getVisibility());
        // The running time advances once per second of looper time: 1000 ms gives 00:01 and
        // another 1000 ms gives 00:02.
        idleFor(1000);
        assertEquals("00:01", text(tool, R.id.float_record_time));
        idleFor(1000);
        assertEquals("00:02", text(tool, R.id.float_record_time));
        tool.findViewById(R.id.float_record).performClick();
        recorder.onStopped();
        assertEquals("录屏", text(tool, R.id.float_record));
        assertEquals(View.GONE, tool.findViewById(R.id.float_record_time).getVisibility());

        // Earlier starts are cleared so the next start peeked is the screenshot consent.
        shadowOf(app).clearNextStartedActivities();
        tool.findViewById(R.id.float_pic).performClick();
        // Waits up to 100 polls of 20 ms, about two seconds of wall-clock time, for the screenshot
        // consent start to appear before answering it.
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
        }
        answerConsent(RequestScreenshotActivity.class);
        assertEquals("截图失败,未获得权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void miuiFirstOpenShowsFloatSettingDialogFirst() throws Exception {
        // With this property set the app treats the device as MIUI and asks for the float-setting
        // dialog before starting anything.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V8");
        Activity main = openFromMainScreen();
        assertNull(service);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FloatSettingDialog);
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertNotNull(nextToolsStart());
        assertTrue(main.isFinishing());
    }

    @Test
    public void closingRemovesFloatingViewsAndStopsRecording() {
        startTools();
        floatingTool().findViewById(R.id.float_record).performClick();
        ScreenRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "tools"), "recorder");
        recorder.onStarted();
        service.destroy();
        assertNull(floatingTool());
        // Destroying the service while recording must ask the video recorder to stop, remove the
        // floating window and clear the running flag.
        assertTrue((Boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(recorder, "videoRecorder"), "stopRequested"));
        assertFalse(CommonHelper.mServiceRunning);
    }
}
