/*
 * Tests, under Robolectric, what the app does with a pushed custom message. Each test serves a
 * fixed APK from a local HTTP server and delivers JSON to the broadcast receiver the manifest
 * declares. It then checks the update dialog, the stored update_msg preference, the download and
 * installer intent, the toasts, and the membership flag. setUp must run first: it resets the
 * static observer and starts the server, which tearDown stops.
 */
package com.example.lupingshenqi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.example.lupingshenqi.dialog.UpdateDialog;
import com.example.lupingshenqi.jpush.MemberUtils;
import com.example.lupingshenqi.observer.UpdateObserver;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.PreferenceHelper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.jpush.android.api.JPushInterface;

/** Update prompts and membership from push messages, and the update download. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePushTest {

    /**
     * Body served for /new.apk; the downloaded file is compared with it byte for byte.
     */
    private static final byte[] APK = "apk bytes".getBytes();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // A static field, so it is cleared to give each test a fresh start whatever an earlier
        // test left there.
        UpdateObserver.mUpdateObserver = null;
        // Port 0 lets the system pick a free port; update() reads it back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path has a handler; any other path, such as /missing.apk, gets the server's
        // default 404, which the failed-download test relies on.
        server.createContext("/new.apk", exchange -> {
            // A fixed length equal to APK.length, so the body is exactly the bytes written below.
            exchange.sendResponseHeaders(200, APK.length);
            OutputStream out = exchange.getResponseBody();
            out.write(APK);
            out.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops at once and frees the port for the next test's server.
        server.stop(0);
    }

    /** Hands json to the receiver the manifest declares for the push service's custom messages. */
    private void push(String json) throws Exception {
        // Built like the push SDK's custom-message broadcast: the action, the app's package as
        // category and target, and the JSON in EXTRA_MESSAGE.
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, json);
        // Resolving the intent proves the manifest registers exactly one receiver for it, rather
        // than trusting a class name.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        // The receiver found is instantiated by reflection and onReceive is called directly, after
        // the permission it is guarded by is checked.
        ActivityInfo info = receivers.get(0).activityInfo;
        assertEquals("com.example.lupingshenqi.permission.JPUSH_MESSAGE", info.permission);
        ((BroadcastReceiver) Class.forName(info.name).newInstance()).onReceive(app, intent);
        // Runs work the receiver posted to the main looper, such as showing the dialog, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String update(String path) {
        // A type 1 message. The hyphen in des shows as a line break in the dialog, as the first
        // test's expected texts show.
        return "{\"type\":1,\"id\":\"7\",\"versionName\":\"1.4.0\",\"apkSize\":\"12M\",\"releaseDate\":\"2017-07-01\","
                + "\"des\":\"修复录屏-加快截图\",\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + path + "\"}";
    }

    private void idleUntil(BooleanSupplier done) throws Exception {
        // Polls at most 200 times with 25 ms sleeps, about 5 s, because the download finishes off
        // the main thread. On timeout it returns quietly and the caller's assertions fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void storedUpdateMessageShowsOnStartAndIsCleared() throws Exception {
        // No activity is running yet, so the message is only stored in update_msg.
        push(update("/new.apk"));
        assertTrue(new PreferenceHelper().getString("update_msg", "").contains("1.4.0"));

        // Starting the app turns the stored message into the dialog and empties the preference.
        StartApp.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        // Texts in screen order: title, version, size, date, description, then the two buttons.
        assertEquals("[发现新版本, 1.4.0, 12M, 2017-07-01, 修复录屏\n加快截图, 暂不更新, 立即更新]",
                StartApp.visibleTexts(dialog.getWindow().getDecorView()).toString());
        assertEquals("", new PreferenceHelper().getString("update_msg", ""));
    }

    @Test
    public void liveUpdateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        Activity main = StartApp.launch();
        // Before any push, no update dialog is showing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        push(update("/new.apk"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        // With the app already running, the dialog shows directly and nothing is stored.
        assertEquals("", new PreferenceHelper().getString("update_msg", ""));

        dialog.findViewById(R.id.btn_update_now).performClick();
        // The click closes the dialog before the download starts.
        assertFalse(dialog.isShowing());
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // Only the directories are compared because the app picks the file name; "x" is just a
        // name for asking getApkPath its directory.
        assertEquals(new File(CommonHelper.getApkPath(main, "x")).getParent(), apk.getParent());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertEquals("请安装更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadToastsTheFailure() throws Exception {
        StartApp.launch();
        push(update("/missing.apk"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_now).performClick();
        idleUntil(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
        // A failed download must not open the installer.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void memberMessageSetsMembershipOnlyForThisDevice() throws Exception {
        // This device's mark. The first push carries mark + "x", a different device, and must
        // leave membership unset.
        String mark = MemberUtils.getMemerMark(app);
        push(new JSONObject().put("type", 3).put("id", "12").put("userMark", mark + "x").put("setMember", 1).toString());
        assertFalse(MemberUtils.getIsMember());

        push(new JSONObject().put("type", 3).put("id", "12").put("userMark", mark).put("setMember", 1)
                .put("title", "会员开通").put("des", "已开通会员").toString());
        assertTrue(MemberUtils.getIsMember());
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        assertEquals("会员开通", shadowOf(nm).getNotification(500000012).extras.getString("android.title"));

        // A later message with setMember 0 for the same mark takes membership away again.
        push(new JSONObject().put("type", 3).put("id", "13").put("userMark", mark).put("setMember", 0).toString());
        assertFalse(MemberUtils.getIsMember());
    }
}
