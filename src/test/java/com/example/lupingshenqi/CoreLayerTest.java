/*
 * Exercises the data layer directly under Robolectric. It covers the download-record DAO's save,
 * update, lookup, state query and delete, the pass that pauses interrupted records, the list of
 * local video paths, the cached member mark, and parsing game info from JSON into beans. Tests
 * that depend on a background pass poll until it has run.
 */
package com.example.lupingshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.lupingshenqi.application.LuPingShenQiApplication;
import com.example.lupingshenqi.bean.table.BaseGameInfoBean;
import com.example.lupingshenqi.bean.table.DownloadGameInfoBean;
import com.example.lupingshenqi.db.DownloadGameDao;
import com.example.lupingshenqi.jpush.MemberUtils;
import com.example.lupingshenqi.utils.ActivityDataUtils;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The core layer: download records, preferences, member mark and bean parsing. */
@RunWith(RobolectricTestRunner.class)
public class CoreLayerTest {

    /**
     * Builds an unsaved record named after its URL, with the given state and save path and a fixed
     * end position of 2048.
     */
    private static DownloadGameInfoBean record(String url, int state, String savePath) {
        DownloadGameInfoBean bean = new DownloadGameInfoBean();
        bean.setGameDownloadUrl(url);
        bean.setGameName("game " + url);
        bean.setState(state);
        bean.setSavePath(savePath);
        bean.setEndPos(2048);
        return bean;
    }

    @Test
    public void downloadRecordsAreSavedUpdatedFoundAndDeleted() throws Exception {
        // A second save for 1.apk updates the same record: its state goes from 2 to 4 and
        // currentPos becomes 512 while the end stays 2048, so no record is left in state 2.
        DownloadGameDao.saveOrUpdate(record("http://a/1.apk", 2, null));
        DownloadGameDao.saveOrUpdate(record("http://a/2.apk", 5, null));
        DownloadGameInfoBean changed = record("http://a/1.apk", 4, null);
        changed.setCurrentPos(512);
        DownloadGameDao.saveOrUpdate(changed);

        DownloadGameInfoBean found = DownloadGameDao.findByUrl("http://a/1.apk");
        assertEquals(4, found.getState());
        assertEquals(512, found.getCurrentPos());
        assertEquals(2048, found.getEndPos());
        assertEquals(1, DownloadGameDao.queryByState(4).size());
        assertEquals(1, DownloadGameDao.queryByState(5).size());
        assertTrue(DownloadGameDao.queryByState(2).isEmpty());
        assertNull(DownloadGameDao.findByUrl("http://a/3.apk"));

        // Deleting by URL must also delete the file at the record's save path.
        File apk = File.createTempFile("game", ".apk");
        DownloadGameDao.saveOrUpdate(record("http://a/3.apk", 3, apk.getPath()));
        DownloadGameDao.deleteByUrl("http://a/3.apk");
        assertNull(DownloadGameDao.findByUrl("http://a/3.apk"));
        assertFalse(apk.exists());
    }

    @Test
    public void interruptedDownloadsBecomePaused() throws Exception {
        DownloadGameDao.saveOrUpdate(record("http://b/1.apk", 1, null));
        DownloadGameDao.saveOrUpdate(record("http://b/2.apk", 2, null));
        DownloadGameDao.saveOrUpdate(record("http://b/3.apk", 3, null));
        DownloadGameDao.pauseInterruptedDownloads();
        // The pause pass finishes in the background, so the test polls up to 100 × 20 ms until the
        // records in states 1 and 2 have both reached 4. The record in state 3 must stay as it
        // was.
        for (int i = 0; i < 100 && DownloadGameDao.queryByState(4).size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, DownloadGameDao.queryByState(4).size());
        assertEquals(3, DownloadGameDao.findByUrl("http://b/3.apk").getState());
    }

    @Test
    public void localVideoPathsKeepDefaultFirstHistoryAndNoDuplicates() throws Exception {
        LuPingShenQiApplication context = (LuPingShenQiApplication) LuPingShenQiApplication.getContext();
        String defaultPath = new File(CommonHelper.getDefaultVideoPath(context)).getCanonicalPath();
        assertEquals(CommonHelper.getDefaultVideoPath(context), ActivityDataUtils.getLocalVideoPath(context));

        ActivityDataUtils.setLocalVideoPath(context, "/sdcard/a/");
        // The sleeps separate the three saves in time, and the latest save, /sdcard/a/, becomes
        // the current path.
        Thread.sleep(2);
        ActivityDataUtils.setLocalVideoPath(context, "/sdcard/b/");
        Thread.sleep(2);
        ActivityDataUtils.setLocalVideoPath(context, "/sdcard/a/");
        assertEquals("/sdcard/a/", ActivityDataUtils.getLocalVideoPath(context));

        List<String> paths = ActivityDataUtils.getLocalVideoPaths(context);
        // The list puts the default path first in canonical form and holds each saved path once
        // without its trailing slash, so default, a and b give 3 entries.
        assertEquals(defaultPath, paths.get(0));
        assertEquals(3, paths.size());
        assertTrue(paths.contains("/sdcard/a") && paths.contains("/sdcard/b"));
    }

    @Test
    public void memberMarkIsGeneratedOnceThenCached() {
        // The first call creates a non-empty mark and stores it under member_mark; later calls
        // return whatever is stored there.
        String mark = MemberUtils.getMemerMark(LuPingShenQiApplication.getContext());
        assertFalse(mark.isEmpty());
        assertEquals(mark, new PreferenceHelper().getString("member_mark", ""));
        new PreferenceHelper().saveString("member_mark", "stored-mark");
        assertEquals("stored-mark", MemberUtils.getMemerMark(LuPingShenQiApplication.getContext()));
    }

    @Test
    public void gameInfoFromJsonReadsDecimalAndMissingSizes() throws Exception {
        BaseGameInfoBean decimal = new BaseGameInfoBean(new JSONObject(
                "{\"gameName\":\"g\",\"gameSize\":1.5,\"gameIntroduce\":\"intro\",\"versionCode\":7}"));
        // The test expects a decimal size of 1.5 to become 1.5 × 1048576 = 1572864, an integer
        // 2048 to stay 2048, and a missing size to give 10.
        assertEquals(1572864L, decimal.getGameSize());
        assertEquals("intro", decimal.getGameIntro());
        assertEquals(7, decimal.getVersionCode());
        assertEquals(2048L, new BaseGameInfoBean(new JSONObject("{\"gameSize\":2048}")).getGameSize());
        assertEquals(10L, new BaseGameInfoBean(new JSONObject("{\"gameName\":\"g\"}")).getGameSize());

        // Conversion to a download record sets state 2, copies the size into the end position and
        // builds a save path ending in the game name plus .apk.
        DownloadGameInfoBean download = BaseGameInfoBean.baseGameInfoBean2DownloadApkInfoBean(decimal);
        assertEquals(2, download.getState());
        assertEquals(1572864L, download.getEndPos());
        assertNotNull(download.getSavePath());
        assertTrue(download.getSavePath().endsWith("g.apk"));
    }
}
