/*
 * Tests the tools page and the notification tools that DesktopService posts, and provides shared
 * helpers that FloatingToolsTest also uses. Robolectric records service starts instead of running
 * them, so each notification button is followed as a recorded start intent whose notice_flag is
 * then delivered to a service built by the test; the notification shown after that delivery is the
 * one checked. Notification content is inflated from its RemoteViews so that texts can be read and
 * buttons clicked. Consent activities are answered with an empty OK result, so recording and
 * screenshots report failure unless the recorder is told directly that it started.
 */
package com.example.lupingshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.lupingshenqi.activities.MainActivity;
import com.example.lupingshenqi.receivers.HomeButtonPressReceiver;
import com.example.lupingshenqi.root.RootChecker;
import com.example.lupingshenqi.services.DesktopService;
import com.example.lupingshenqi.tools.ScreenRecorder;
import com.example.lupingshenqi.tools.notice.NoticeSpeed;
import com.example.lupingshenqi.utils.ActivityDataUtils;
import com.example.lupingshenqi.utils.CommonHelper;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The tools page and the notification tools (tools_open_type 1) that DesktopService posts. */
@RunWith(RobolectricTestRunner.class)
public class NoticeToolsTest {
    /**
     * The labels the main notification menu shows, in order, for comparison with the inflated
     * views.
     */
    private static final List<String> MENU = Arrays.asList("主页", "清理", "变速", "录屏", "截图");
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<DesktopService> service;

    @Before
    public void reset() {
        // The static running flag would otherwise carry over from a test that started the service.
        CommonHelper.mServiceRunning = false;
    }

    static void idleFor(long ms) {
        // Runs main-looper work due within the given time; 0 runs only what is due now, such as
        // posted callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The next start of DesktopService the app asked Android for, or null. */
    static Intent nextToolsStart() {
        // Drains recorded service starts, skipping any that are not DesktopService, so an
        // unrelated start cannot shadow the tools' own; once drained, the starts are gone for
        // later calls.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(DesktopService.class.getName())) {
                return i;
            }
        }
        return null;
    }

    private void startTools(int type) {
        // The stored open type decides whether the service shows the floating tools (0) or the
        // notification menu (1).
        ActivityDataUtils.setToolsOpenType(app, type);
        Intent start = new Intent(app, DesktopService.class).putExtra("notice_flag", 1);
        service = Robolectric.buildService(DesktopService.class, start).create().startCommand(0, 1);
        idleFor(0);
    }

    /** Android delivering a start (a notification button's or the app's own) to the running service. */
    private Notification deliver(Intent start) {
        // Start id 2 marks a start delivered to a service that is already running, after the first
        // one with id 1.
        service.withIntent(start).startCommand(0, 2);
        idleFor(0);
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    private Notification flag(int flag) {
        return deliver(new Intent(app, DesktopService.class).putExtra("notice_flag", flag));
    }

    private static View shown(Notification n) {
        // Inflating the RemoteViews gives a real view tree whose texts and click intents can be
        // examined.
        return n.contentView.apply(RuntimeEnvironment.getApplication(), null);
    }

    private static List<String> texts(Notification n) {
        return StartApp.visibleTexts(shown(n));
    }

    /**
     * ids and flags pair up by position; each click must produce a DesktopService start, otherwise
     * nextToolsStart returns null and the check fails.
     */
    private void assertFlags(View shown, int[] ids, int... flags) {
        for (int i = 0; i < ids.length; i++) {
            shown.findViewById(ids[i]).performClick();
            assertEquals(flags[i], nextToolsStart().getIntExtra("notice_flag", 0));
        }
    }

    /** Follows a consent activity the tools started to the system's answer (no projection here). */
    static void answerConsent(Class<? extends Activity> type) {
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), request.getComponent().getClassName());
        Activity consent = Robolectric.buildActivity(type, request).setup().get();
        // The consent activity asks for capture only after a delay, so 500 ms of looper time is
        // allowed before its request is read.
        idleFor(500);
        Intent capture = shadowOf(consent).getNextStartedActivityForResult().intent;
        // The empty OK result carries no projection data, which the tools treat as a failed
        // permission.
        shadowOf(consent).receiveResult(capture, Activity.RESULT_OK, new Intent());
        idleFor(0);
    }

    /** The record notice's recorder, which the video recorder answers once the projection records. */
    private ScreenRecorder recorder() {
        Object tools = ReflectionHelpers.getField(service.get(), "tools");
        // The recorder is reached through the tools object's record notice, two private fields
        // deep.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(tools, "recordNotice"), "recorder");
    }

    @Test
    public void toolTypeIsSelectedAndStoredUnlessToolsRun() throws Exception {
        Activity main = StartApp.launch();
        TextView floating = (TextView) main.findViewById(R.id.activity_main_open_floating);
        TextView notice = (TextView) main.findViewById(R.id.activity_main_open_notice);
        // The floating tools are selected by default, matching stored type 0.
        assertTrue(floating.isSelected());
        notice.performClick();
        assertTrue(notice.isSelected());
        assertFalse(floating.isSelected());
        assertEquals(0xFF3F8EFC, notice.getCurrentTextColor());
        assertEquals(1, ActivityDataUtils.getToolsOpenType(main));
        floating.performClick();
        assertTrue(floating.isSelected());
        assertEquals(0, ActivityDataUtils.getToolsOpenType(main));

        // While the tools run, switching the type is refused with a toast and neither the
        // selection nor the stored type changes.
        CommonHelper.mServiceRunning = true;
        notice.performClick();
        assertEquals("请先关闭工具", ShadowToast.getTextOfLatestToast());
        assertTrue(floating.isSelected());
        assertEquals(0, ActivityDataUtils.getToolsOpenType(main));

        // With activity checking on, a start that nothing can resolve throws, so the contact
        // button falls back to its toast.
        shadowOf(app).checkActivities(true);
        main.findViewById(R.id.activity_main_contact).performClick();
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingToolsWithoutRootStartsServiceAndReopenedAppClosesIt() throws Exception {
        Activity main = StartApp.launch();
        TextView open = (TextView) main.findViewById(R.id.activity_main_open_btn);
        assertEquals("开启工具", open.getText().toString());
        open.performClick();
        // On a device without root, opening the tools warns that only some features work, then
        // still asks for the service with flag 1.
        assertEquals("没有ROOT情况下，只有视频录制和缓存清理功能可用;更多功能，请尝试ROOT！", ShadowToast.getTextOfLatestToast());
        Intent start = nextToolsStart();
        assertEquals(1, start.getIntExtra("notice_flag", 0));
        assertTrue(main.isFinishing());

        service = Robolectric.buildService(DesktopService.class, start).create().startCommand(0, 1);
        assertTrue(CommonHelper.mServiceRunning);
        // Creating the service leaves a speedman file and an executable vexec in the app's files
        // folder.
        assertTrue(new File(app.getFilesDir(), "speedman").isFile());
        assertTrue(new File(app.getFilesDir(), "vexec").canExecute());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, DesktopService.class);
        // The main screen decides between open and close from the running-service list, so the
        // service is listed there before the app is relaunched.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        open = (TextView) StartApp.launch().findViewById(R.id.activity_main_open_btn);
        assertEquals("关闭工具", open.getText().toString());
        open.performClick();
        assertFalse(CommonHelper.mServiceRunning);
        assertEquals(DesktopService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("开启工具", open.getText().toString());
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The stop request alone leaves the floating window in place; only destroying the service
        // removes it.
        assertTrue(windows.getViews().stream().anyMatch(v -> v.findViewById(R.id.float_button) != null));
        service.destroy();
        assertFalse(windows.getViews().stream().anyMatch(v -> v.findViewById(R.id.float_button) != null));
    }

    @Test
    public void menuIsForegroundWithItsFlagsCleansGoesHomeAndSpeedNeedsRoot() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The other package has importance 2 and the app's own has 1; cleaning must kill only the
        // other one, giving a count of one.
        shadowOf(am).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("game", 2, new String[]{"com.other.game"}),
                new ActivityManager.RunningAppProcessInfo("own", 1, new String[]{app.getPackageName()})));
        startTools(1);
        Notification menu = shadowOf(service.get()).getLastForegroundNotification();
        // The menu is posted as the foreground notification with id 1, and the manifest must
        // request the status-bar permission.
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(android.Manifest.permission.EXPAND_STATUS_BAR));
        assertTrue((menu.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);
        assertEquals("通知栏工具已开启", ShadowToast.getTextOfLatestToast());
        assertEquals(MENU, texts(menu));
        // Expected flags per button: home 50, clean 10, speed 20, record 30, screenshot 40.
        assertFlags(shown(menu), new int[]{R.id.notice_menu_home, R.id.notice_menu_clean, R.id.notice_menu_speed,
                R.id.notice_menu_record, R.id.notice_menu_pic}, 50, 10, 20, 30, 40);

        assertEquals(menu, flag(10));
        assertEquals("com.other.game", shadowOf(am).getBackgroundPackage());
        // One background process was killed; the freed memory reads 0 MB here.
        assertEquals("已清理1个后台进程，释放内存0MB", ShadowToast.getTextOfLatestToast());

        assertFalse(RootChecker.getInstance().requestRoot());
        assertFalse(CommonHelper.isRootAvailable(app));
        // Without root, flags 20 and 23 leave the plain menu in place instead of the speed
        // controls.
        assertEquals(menu, flag(20));
        assertEquals(menu, flag(23));

        assertEquals(menu, flag(50));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rootedSpeedNoticeStepsTogglesGradualModeAndSwapsStartStop() {
        NoticeSpeed speed = new NoticeSpeed(app, new Handler(Looper.getMainLooper()));
        Notification n = speed.getNotification();
        assertEquals(Arrays.asList("返回", "-", "0.0", "+", "开始"), texts(n));
        // Speed buttons send 21 to 25 in the order sub, number, add, start, stop; return sends 1,
        // which brings back the menu.
        assertFlags(shown(n), new int[]{R.id.notice_menu_speed_sub, R.id.notice_menu_speed_num, R.id.notice_menu_speed_add,
                R.id.notice_menu_speed_start, R.id.notice_menu_speed_stop, R.id.notice_menu_speed_return}, 21, 22, 23, 24, 25, 1);
        // A step down from 0.0 gives -1.0; once gradual mode is toggled the number turns blue, and
        // a step up gives -0.9, so the step becomes 0.1.
        speed.slowDown();
        assertEquals("-1.0", texts(n).get(2));
        speed.toggleGradualMode();
        assertEquals(Color.rgb(6, 157, 213), ((TextView) shown(n).findViewById(R.id.notice_menu_speed_num)).getCurrentTextColor());
        speed.speedUp();
        assertEquals("-0.9", texts(n).get(2));
        speed.setRunning(true);
        assertEquals(Arrays.asList("返回", "-", "-0.9", "+", "停止"), texts(n));
        speed.setRunning(false);
        assertEquals("开始", texts(n).get(4));
    }

    @Test
    public void recordAsksForTheProjectionAndCountsMinutesAndSecondsUntilStopped() {
        startTools(1);
        // Flag 30 swaps the menu for the idle record notice with a zero time.
        assertEquals(Arrays.asList("返回", "00:00", "开始录屏"), texts(flag(30)));
        flag(31);
        answerConsent(RequestSRCPerActivity.class);
        assertEquals("录屏失败", ShadowToast.getTextOfLatestToast());
        // After the failed consent, delivering 33 still shows the idle record notice.
        assertEquals(Arrays.asList("返回", "00:00", "开始录屏"), texts(flag(33)));

        flag(31);
        ScreenRecorder recorder = recorder();
        recorder.onStarted();
        idleFor(0);
        // Once recording starts, the counter posts a DesktopService start to refresh the notice,
        // which the test delivers; the first one shows one second.
        assertEquals(Arrays.asList("返回", "00:01", "停止录屏"), texts(deliver(nextToolsStart())));
        // 3698 more increments make 3699 seconds, and a further second of looper time makes 3700 =
        // 61×60 + 40, shown as 61:40; minutes are not wrapped into hours.
        for (int i = 1; i < 3699; i++) {
            recorder.incrementElapsed();
        }
        idleFor(1000);
        assertEquals("61:40", texts(deliver(nextToolsStart())).get(1));

        assertEquals(MENU, texts(flag(1)));
        idleFor(1000);
        // While the menu is shown, the counter posts no refresh start.
        assertNull(nextToolsStart());
        flag(30);
        idleFor(1000);
        // The count kept running behind the menu: two more seconds make 3702, shown as 61:42.
        assertEquals("61:42", texts(deliver(nextToolsStart())).get(1));

        flag(32);
        recorder.onStopped();
        // Flag 32 stops recording; after onStopped the refresh start brings back the menu, and no
        // further ticks follow.
        assertEquals(MENU, texts(deliver(nextToolsStart())));
        idleFor(3000);
        assertNull(nextToolsStart());
    }

    @Test
    public void screenshotAsksForTheProjectionASecondLaterAndShowsItsFailure() throws Exception {
        startTools(1);
        Notification menu = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(menu, flag(40));
        // The screenshot consent is not asked for at once but only after one second of looper
        // time.
        assertNull(shadowOf(app).peekNextStartedActivity());
        idleFor(1000);
        // Waits up to 100 polls of 20 ms, about two seconds of wall-clock time, for the consent
        // start to appear.
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
        }
        answerConsent(RequestScreenshotActivity.class);
        assertEquals("截图失败,未获得权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingReleasesTheRecordNoticeAndItsPendingCounter() {
        startTools(1);
        flag(30);
        flag(31);
        ScreenRecorder recorder = recorder();
        recorder.onStarted();
        idleFor(0);
        assertNotNull(nextToolsStart());
        service.destroy();
        // Destroying the service detaches the recorder's listener, and the counter posts no more
        // starts afterwards.
        assertNull(ReflectionHelpers.getField(recorder, "listener"));
        idleFor(3000);
        assertNull(nextToolsStart());
        assertFalse(CommonHelper.mServiceRunning);
    }

    @Test
    public void homeReceiverIsRegisteredOnlyWhileTheServiceRuns() {
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The home receiver for ACTION_CLOSE_SYSTEM_DIALOGS is absent before the service starts,
        // present while it runs and gone after destroy.
        assertFalse(shadowOf(app).getReceiversForIntent(home).stream().anyMatch(r -> r instanceof HomeButtonPressReceiver));
        startTools(1);
        assertTrue(shadowOf(app).getReceiversForIntent(home).stream().anyMatch(r -> r instanceof HomeButtonPressReceiver));
        service.destroy();
        assertFalse(shadowOf(app).getReceiversForIntent(home).stream().anyMatch(r -> r instanceof HomeButtonPressReceiver));
    }
}
