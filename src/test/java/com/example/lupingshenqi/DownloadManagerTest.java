/*
 * Drives the download manager end to end under Robolectric against a local HTTP server that serves
 * a fixed 1 MiB random blob in reply to range requests. setUp clears the DownloadManager and
 * NetStateObserver singletons and the sqlite observer so that each test starts like a fresh
 * process, then starts the server, registers free space and switches to a Wi-Fi network. Tests
 * seed records and partial files with record(), open the manager screen through ActivityNavigator,
 * click buttons, and poll the database with await() while pumping the main looper, because
 * downloads run on worker threads. They then check states, file bytes, Range headers, tab counts,
 * and the activities and services that were started.
 */
package com.example.lupingshenqi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.lupingshenqi.activities.DialogActivity;
import com.example.lupingshenqi.activities.DownloadManagerActivity;
import com.example.lupingshenqi.bean.table.DownloadGameInfoBean;
import com.example.lupingshenqi.db.DownloadGameDao;
import com.example.lupingshenqi.download.DownloadManager;
import com.example.lupingshenqi.download.network.DownloadThreadPool;
import com.example.lupingshenqi.observer.NetStateObserver;
import com.example.lupingshenqi.observer.ShuoWanSqliteObserver;
import com.example.lupingshenqi.services.DownloadApkService;
import com.example.lupingshenqi.utils.ActivityNavigator;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.NotificationIdUtil;
import com.example.lupingshenqi.widget.DownloadManagerButton;
import com.example.lupingshenqi.widget.DownloadProgressButton;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

/** The download manager: tabs, downloading and downloaded rows, network changes, the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * The 1 MiB payload, filled from a fixed seed so that every run serves the same bytes and
     * finished files can be compared with it byte for byte.
     */
    private final byte[] blob = new byte[1024 * 1024];
    /**
     * The Range header of each request in arrival order; copy-on-write because server threads add
     * to it while the test thread reads it.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * The byte offset at which the next reply is cut, where 0 means no cut. It is reset after one
     * use, so the retry that follows gets the rest.
     */
    private volatile int cutAt;
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The singletons outlive each test's application; start as a new process does.
        for (Class<?> type : new Class<?>[]{DownloadManager.class, NetStateObserver.class}) {
            // Reflection writes null into each private static instance, so no singleton built for
            // an earlier test's application is reused.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        ShuoWanSqliteObserver.mShuoWanSqliteObserver = null;
        new Random(7).nextBytes(blob);
        // Port 0 picks a free port, which record() reads back to build its URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Strips every non-digit from the header, so bytes=300000- gives a start of 300000.
            // Every request must carry a Range header containing one number.
            int start = Integer.parseInt(range.replaceAll("\\D", ""));
            // A pending cut beyond the start ends the reply there. With cutAt 409600 and start 0,
            // fifty 8192-byte chunks are sent before p reaches 409600 and the handler throws; the
            // retry at 409600 gets the rest because cutAt is now 0.
            int end = cutAt > start ? cutAt : blob.length;
            cutAt = 0;
            // a cut reply is chunked, so this JDK's client sees the lost connection as an error
            exchange.sendResponseHeaders(206, end < blob.length ? 0 : blob.length - start);
            OutputStream out = exchange.getResponseBody();
            for (int p = start; p < blob.length; p += 8192) {
                if (p >= end) {
                    throw new IOException("the server drops the connection");
                }
                out.write(blob, p, Math.min(8192, blob.length - p));
                out.flush();
                // 20 ms per 8 KiB chunk makes a full 128-chunk download take about 2.5 s, which
                // leaves time to pause it midway.
                LockSupport.parkNanos(20000000);
            }
            out.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        app = RuntimeEnvironment.getApplication();
        // Registers fake StatFs figures for the files directory and the external storage root, so
        // free-space reads on either one see room.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Drops the activities and services queued during setup, so each test's checks see only
        // its own.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Seeds a record with a local URL, the given state, network state 1, the given current
     * position and an end of 1 MiB. It writes the first bytesOnDisk bytes of the blob to the
     * record's save path and then stores the record.
     */
    private DownloadGameInfoBean record(String name, int state, int bytesOnDisk) throws Exception {
        DownloadGameInfoBean bean = new DownloadGameInfoBean();
        bean.setGameDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/" + name + ".apk");
        bean.setGameName(name);
        bean.setPkgName("com.example.game." + name);
        bean.setState(state);
        bean.setNetState(1);
        bean.setCurrentPos(bytesOnDisk);
        bean.setEndPos(blob.length);
        bean.setSavePath(CommonHelper.getApkPath(app, name));
        try (FileOutputStream out = new FileOutputStream(bean.getSavePath())) {
            out.write(blob, 0, bytesOnDisk);
        }
        DownloadGameDao.saveOrUpdate(bean);
        return bean;
    }

    /**
     * Runs every task queued on the main looper, so that work posted there takes effect before the
     * next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the manager as the app does: the navigator's intent is captured and used to build and
     * set up the activity.
     */
    private DownloadManagerActivity open(int tab) {
        ActivityNavigator.openDownloadManager(app, tab);
        Intent intent = shadowOf(app).getNextStartedActivity();
        DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Polls up to 500 × 20 ms, pumping the looper each time, until the record has the given state,
     * or is gone when state is -1. A final 100 ms sleep and idle let trailing callbacks finish
     * before the caller checks the UI.
     */
    private static DownloadGameInfoBean await(String url, int state) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            DownloadGameInfoBean bean = DownloadGameDao.findByUrl(url);
            if (state == -1 ? bean == null : bean != null && bean.getState() == state) {
                Thread.sleep(100);
                idle();
                return bean;
            }
            Thread.sleep(20);
        }
        throw new AssertionError(url + " never reached state " + state);
    }

    /**
     * Waits up to about 6 s for the app to start DialogActivity and returns its intent; any other
     * started intents are consumed along the way.
     */
    private Intent awaitDialogActivity() throws Exception {
        for (int i = 0; i < 300; i++) {
            idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(DialogActivity.class.getName())) {
                return intent;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no question asked");
    }

    /**
     * Makes the given connection type the active, connected network and broadcasts a connectivity
     * change so that receivers of the change run.
     */
    private void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void appStartPausesInterruptedRecordsAndTabsCountAndSwitch() throws Exception {
        // One record in each of states 1 to 6, none with bytes on disk. After onCreate, the
        // records in states 1 and 2 join the one in state 4, giving 3 paused records.
        String[] names = {"s1", "s2", "s4", "s5", "s6", "s3"};
        int[] states = {1, 2, 4, 5, 6, 3};
        for (int i = 0; i < names.length; i++) {
            record(names[i], states[i], 0);
        }
        // Re-running onCreate replays the app's start on the seeded database; the pause pass runs
        // in the background, hence the poll.
        app.onCreate();
        for (int i = 0; i < 100 && DownloadGameDao.queryByState(4).size() < 3; i++) {
            Thread.sleep(20);
        }
        assertEquals(3, DownloadGameDao.queryByState(4).size());

        // the main screen's badge: paused records show the pause state, a running one the progress
        Activity main = StartApp.launch();
        DownloadManagerButton badge = (DownloadManagerButton) main.findViewById(R.id.layout_download_manager_button);
        View progress = main.findViewById(R.id.layout_download_manager_progress);
        // With only paused records, the badge shows the pause state and hides its progress.
        assertEquals(DownloadManagerButton.STATE_PAUSE, badge.getViewState());
        assertEquals(View.GONE, progress.getVisibility());
        ((View) badge.getParent()).performClick();
        DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.fragment_view_pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tab_downloading_text).isSelected());
        // Every record except the finished one counts as downloading, which makes 5, and the one
        // finished record is the single downloaded entry.
        assertEquals("下载中(5)", text(activity, R.id.tab_downloading_text));
        assertEquals("已下载(1)", text(activity, R.id.tab_downloaded_text));
        // The rows sit one level below the view with the recycler id.
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.layout_download_manager_downloading_recyclerview)).getChildAt(0);
        assertEquals(5, rows.getChildCount());
        // Saving s1 again in state 1 must switch the badge to downloading and show its progress.
        record("s1", 1, 0);
        idle();
        assertEquals(DownloadManagerButton.STATE_DOWNLOADING, badge.getViewState());
        assertEquals(View.VISIBLE, progress.getVisibility());

        activity.findViewById(R.id.tab_downloaded_text).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tab_downloaded_text).isSelected());
        // Delivering a new intent with tab 0 to the same activity switches the pager back.
        activity.onNewIntent(new Intent(app, DownloadManagerActivity.class).putExtra(DownloadManagerActivity.CURRENT_TAB, 0));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void rowButtonResumesFromTheFileAndTheFinishedDownloadMovesToDownloaded() throws Exception {
        // A paused record with its first 300000 bytes already on disk.
        DownloadGameInfoBean record = record("resume", 4, 300000);
        DownloadManagerActivity activity = open(DownloadManagerActivity.TAB_DOWNLOADING);
        DownloadProgressButton button = (DownloadProgressButton) activity.findViewById(R.id.download_item_button);
        // A paused row's button shows the resume label, and clicking it starts DownloadApkService,
        // which the test then creates itself.
        assertEquals("继续", button.getText().toString());
        button.performClick();
        assertEquals(DownloadApkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ServiceController<DownloadApkService> service = Robolectric.buildService(DownloadApkService.class).create();

        DownloadGameInfoBean done = await(record.getGameDownloadUrl(), 3);
        // The first request resumes at the on-disk length, and the finished file must equal the
        // blob exactly.
        assertEquals("bytes=300000-", ranges.get(0));
        assertArrayEquals(blob, Files.readAllBytes(new File(done.getSavePath()).toPath()));
        assertEquals(blob.length, done.getCurrentPos());
        assertTrue(done.getSpeed() > 0);
        // The record leaves the downloading tab for the downloaded one, and both buttons show the
        // install label.
        assertEquals("下载中(0)", text(activity, R.id.tab_downloading_text));
        assertEquals("已下载(1)", text(activity, R.id.tab_downloaded_text));
        assertEquals("安装", ((DownloadProgressButton) activity.findViewById(R.id.layotu_download_complete_btn_install)).getText());
        assertEquals("安装", button.getText().toString());
        assertFalse(DownloadManager.getInst().isApkDownloading(record.getGameDownloadUrl()));
        assertNotNull(shadowOf(app).getNextStoppedService());
        // is_alert_install is on by default: the installer opens for the finished file
        assertEquals(Uri.fromFile(new File(done.getSavePath())), shadowOf(app).getNextStartedActivity().getData());
        // the stopped service ends the idle workers
        Thread worker = DownloadThreadPool.getInstance().mWorkers[0];
        service.destroy();
        worker.join(2000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void rowButtonPausesAndDeleteRemovesTaskRecordAndFile() throws Exception {
        DownloadGameInfoBean record = record("pause", 4, 0);
        String url = record.getGameDownloadUrl();
        File file = new File(record.getSavePath());
        DownloadManagerActivity activity = open(DownloadManagerActivity.TAB_DOWNLOADING);
        Robolectric.buildService(DownloadApkService.class).create();
        DownloadProgressButton button = (DownloadProgressButton) activity.findViewById(R.id.download_item_button);
        button.performClick();
        // Waits for the running state, then lets about 600 ms of data arrive before the label is
        // checked.
        await(url, 1);
        Thread.sleep(600);
        idle();
        assertEquals("暂停", button.getText().toString());
        button.performClick();
        await(url, 4);
        assertFalse(DownloadManager.getInst().isApkDownloading(url));
        assertNotNull(shadowOf(app).getNextStoppedService());
        // An unchanged length 200 ms after the pause shows the transfer has stopped partway
        // through the blob.
        long length = file.length();
        Thread.sleep(200);
        assertEquals(length, file.length());
        assertTrue(length > 0 && length < blob.length);
        assertEquals("继续", button.getText().toString());

        Thread.sleep(400);
        button.performClick();
        await(url, 1);
        // Deleting a running task must stop it, remove the record so that await(-1) returns, and
        // remove the partial file.
        activity.findViewById(R.id.download_item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.download_delete_sure).performClick();
        await(url, -1);
        assertFalse(file.exists());
        assertFalse(DownloadManager.getInst().isApkDownloading(url));
        assertEquals("下载中(0)", text(activity, R.id.tab_downloading_text));
    }

    @Test
    public void aBrokenConnectionRestartsTheDownloadFromTheFile() throws Exception {
        // Cuts the first reply at 409600 bytes, exactly 50 server chunks.
        cutAt = 409600;
        DownloadGameInfoBean record = record("cut", 4, 0);
        open(DownloadManagerActivity.TAB_DOWNLOADING).findViewById(R.id.download_item_button).performClick();
        DownloadGameInfoBean done = await(record.getGameDownloadUrl(), 3);
        // Two requests mean exactly one retry, and the retry resumes at the number of bytes
        // already written.
        assertEquals(ranges.toString(), 2, ranges.size());
        assertEquals("bytes=409600-", ranges.get(1));
        assertArrayEquals(blob, Files.readAllBytes(new File(done.getSavePath()).toPath()));
    }

    @Test
    public void aWholeFileReplyIsWrittenFromTheStartAndAFailedRedirectIsAnError() throws Exception {
        // a 200 without length ignores the range; a 302 to https is followed by hand, to a closed port
        server.createContext("/whole", exchange -> {
            // A 200 reply with length 0 sends the whole blob chunked and ignores the 300000-byte
            // resume offset. The file must still equal the blob, not 300000 bytes followed by the
            // blob.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(blob);
            exchange.close();
        });
        server.createContext("/moved", exchange -> {
            ranges.add("moved");
            exchange.getResponseHeaders().add("Location", "https://127.0.0.1:1/moved.apk");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        DownloadGameInfoBean whole = record("whole", 4, 300000);
        DownloadGameInfoBean moved = record("moved", 4, 0);
        ViewGroup rows = (ViewGroup) ((ViewGroup) open(DownloadManagerActivity.TAB_DOWNLOADING).findViewById(R.id.layout_download_manager_downloading_recyclerview)).getChildAt(0);
        for (int i = 0; i < 2; i++) {
            rows.getChildAt(i).findViewById(R.id.download_item_button).performClick();
        }
        DownloadGameInfoBean done = await(whole.getGameDownloadUrl(), 3);
        assertArrayEquals(blob, Files.readAllBytes(new File(done.getSavePath()).toPath()));
        assertEquals(blob.length, done.getEndPos());
        await(moved.getGameDownloadUrl(), 5);
        // The one entry is the single /moved request, because /whole logs nothing. The redirect is
        // not retried against this server before the record reaches state 5.
        assertEquals(ranges.toString(), 1, ranges.size());
    }

    @Test
    public void downloadedRowInstallsAndDeleteAsksThenRemovesRecordAndFile() throws Exception {
        // an underscore in a URL matches only itself
        DownloadGameInfoBean other = record("done", 4, 0);
        DownloadGameInfoBean record = record("do_e", 3, blob.length);
        // Confirms that the paused record exists before the delete, for comparison with the check
        // after it.
        assertEquals(4, DownloadGameDao.findByUrl(other.getGameDownloadUrl()).getState());
        DownloadManagerActivity activity = open(DownloadManagerActivity.TAB_DOWNLOADED);
        // Install opens an ACTION_VIEW intent on the file URI of the saved file.
        activity.findViewById(R.id.layotu_download_complete_btn_install).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(record.getSavePath())), install.getData());

        activity.findViewById(R.id.layotu_download_complete_btn_delete).performClick();
        assertEquals("删除提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.layout_base_dialog_title)).getText().toString());
        // The confirm button reuses the floating-permission dialog's id.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_floating_permission_dialog_opend).performClick();
        idle();
        assertNull(DownloadGameDao.findByUrl(record.getGameDownloadUrl()));
        assertFalse(new File(record.getSavePath()).exists());
        assertEquals("已下载(0)", text(activity, R.id.tab_downloaded_text));
        assertNotNull(DownloadGameDao.findByUrl(other.getGameDownloadUrl()));
        // Notification ids for a push message and for a download that share the number 12 must not
        // be equal.
        assertNotEquals(NotificationIdUtil.getJPushNotifyId("12"), NotificationIdUtil.getDownloadGameId(12));
    }

    @Test
    public void mobileDataAsksBeforeResumingAndWifiResumesFailedDownloads() throws Exception {
        DownloadGameInfoBean first = record("mobile", 5, 0);
        open(DownloadManagerActivity.TAB_DOWNLOADING);
        // Switching to mobile data with a failed record must raise a question through
        // DialogActivity. Confirming it finishes the dialog, and the download then completes.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        ActivityController<DialogActivity> dialog = Robolectric.buildActivity(DialogActivity.class, awaitDialogActivity()).setup();
        assertEquals("温馨提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.layout_base_dialog_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_floating_permission_dialog_opend).performClick();
        idle();
        assertTrue(dialog.get().isFinishing());
        await(first.getGameDownloadUrl(), 3);

        DownloadGameInfoBean second = record("wifi", 5, 0);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        dialog = Robolectric.buildActivity(DialogActivity.class, awaitDialogActivity()).setup();
        // Returning to Wi-Fi while the question is open closes it, and the download resumes
        // without an answer.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        assertTrue(dialog.get().isFinishing());
        await(second.getGameDownloadUrl(), 3);
    }
}
