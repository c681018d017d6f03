/*
 * Sends analytics events through MobclickAgent.onEvent, each with a small string map. Three
 * methods report once per flag: they check a boolean in the no-argument PreferenceHelper, send
 * manufacturer, model and SDK level from MachineInfoUtil, then save the flag so later calls send
 * nothing. The other methods send an event on every call, tagged with a game name and source, or
 * with a mark value.
 */
package com.example.lupingshenqi.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟统计工具类
 */
public class StatisticUtil {

    /**
     * These RECORD_ strings are preference flag keys; the event names sent to onEvent are the
     * constants further down.
     */
    public static String RECORD_sdk21UnderAndNoRoot = "is_record_sdk_21_under_andnd_no_root";
    public static String RECORD_openToolFail = "is_record_open_tool_fail";
    public static String RECORD_make_vedio_success = "is_record_make_vedio_success";

    //热门推荐游戏来源
    public static final String FROM_HOT_GAME = "from_hot_game";

    /**
     * 从破界页面点击
     */
    public static final String FROM_PO_JIE = "from_po_jie";

    public static final String GENERATE_MARK = "generate_mark";

    public static final String INSTALL_GAME = "install_game";

    public static final String START_DOWNLOAD = "start_download";

    public static final String FINISH_DOWNLOAD = "finish_download";

    public static final String CLICK_NO_AD = "click_no_ad";

    public static final String CLICK_DONATE = "click_donate";

    public static final String MAKE_VIDEO_SUCCESS = "make_video_success";

    public static final String OPEN_TOOLS_FAIL = "open_tools_fail";

    public static final String SDK21UnderAndNoRoot = "sdk21UnderAndNoRoot";

    public static void sdk21UnderAndNoRoot(Context context) {

        PreferenceHelper pref = new PreferenceHelper();
        if (!pref.getBoolean(RECORD_sdk21UnderAndNoRoot, false)) {
            Map<String, String> map = new HashMap<>();
            // The three parts are joined with no separator; for example, manufacturer "Acme",
            // model "X1" and SDK 23 give "AcmeX123". The first getInstance call also triggers
            // every device read.
            String phoneModel = MachineInfoUtil.getInstance().MANUFACTURER + MachineInfoUtil.getInstance().MODEL + MachineInfoUtil.getInstance().SDK_VERSION;
            map.put("phoneModel", phoneModel);
            MobclickAgent.onEvent(context, SDK21UnderAndNoRoot, map);
            // The flag is saved only after onEvent returns, so an exception in the send leaves it
            // unset for a retry.
            pref.saveBoolean(RECORD_sdk21UnderAndNoRoot, true);
        }


    }

    public static void openToolFail(Context context) {

        PreferenceHelper pref = new PreferenceHelper();
        if (!pref.getBoolean(RECORD_openToolFail, false)) {
            Map<String, String> map = new HashMap<>();
            String phoneModel = MachineInfoUtil.getInstance().MANUFACTURER + MachineInfoUtil.getInstance().MODEL + MachineInfoUtil.getInstance().SDK_VERSION;
            map.put("phoneModel", phoneModel);
            // The event sent is named OPEN_TOOLS_FAIL, while the once-only flag uses the separate
            // key RECORD_openToolFail.
            MobclickAgent.onEvent(context, OPEN_TOOLS_FAIL, map);
            pref.saveBoolean(RECORD_openToolFail, true);
        }

    }

    public static void makeVideoSuccess(Context context) {

        PreferenceHelper pref = new PreferenceHelper();
        if (!pref.getBoolean(RECORD_make_vedio_success, false)) {
            Map<String, String> map = new HashMap<>();
            String phoneModel = MachineInfoUtil.getInstance().MANUFACTURER + MachineInfoUtil.getInstance().MODEL + MachineInfoUtil.getInstance().SDK_VERSION;
            map.put("phoneModel", phoneModel);
            // The event sent is MAKE_VIDEO_SUCCESS, and the once-only key is
            // RECORD_make_vedio_success.
            MobclickAgent.onEvent(context, MAKE_VIDEO_SUCCESS, map);
            pref.saveBoolean(RECORD_make_vedio_success, true);
        }

    }

    /**
     * 游戏下载完成
     * 统计数据: 游戏名字, 游戏来源
     *
     * @param context
     */
    public static void recordDownloadFinish(Context context, String gameName,
                                            String from) {
        // Unlike the once-only methods, this sends an event on every call with no preference
        // check.
        HashMap<String, String> map = new HashMap<>();
        map.put("gameName", gameName);
        map.put("from", from);
        MobclickAgent.onEvent(context, FINISH_DOWNLOAD, map);
    }

    /**
     * 游戏开始下载
     * 统计数据: 游戏名字, 游戏来源
     *
     * @param context
     */
    public static void recordDownloadStart(Context context, String gameName,
                                           String from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("gameName", gameName);
        map.put("from", from);
        MobclickAgent.onEvent(context, START_DOWNLOAD, map);
    }

    public static void recordInstall(Context context, String gameName,
                                     String from) {
        // Uses the same gameName and from map shape as the download events, under INSTALL_GAME.
        HashMap<String, String> map = new HashMap<>();
        map.put("gameName", gameName);
        map.put("from", from);
        MobclickAgent.onEvent(context, INSTALL_GAME, map);
    }

    /**
     * 点击mark生成
     *
     * @param context
     */
    public static void recordGenerateMark(Context context, String mark) {
        // The mark is sent unchanged as the only map entry.
        HashMap<String, String> map = new HashMap<>();
        map.put("mark", mark);
        MobclickAgent.onEvent(context, GENERATE_MARK, map);
    }

    public static void clickDonate(Context context, String mark) {
        // Sent on every call, using the same single-entry mark map as recordGenerateMark.
        HashMap<String, String> map = new HashMap<>();
        map.put("mark", mark);
        MobclickAgent.onEvent(context, CLICK_DONATE, map);
    }

    public static void clickNoAd(Context context, String mark) {
        // Sent on every call with the mark map, under CLICK_NO_AD.
        HashMap<String, String> map = new HashMap<>();
        map.put("mark", mark);
        MobclickAgent.onEvent(context, CLICK_NO_AD, map);
    }

}
