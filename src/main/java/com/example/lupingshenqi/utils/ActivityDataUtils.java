/*
 * Stores small app flags and settings through PreferenceHelper, and creates a new helper on every
 * call instead of holding state between calls. The no-argument helper holds most keys. The helper
 * named LOCAL_VIDEO_FILE holds the current recording folder plus a history of earlier folders
 * keyed by timestamp. Getters and setters are paired over the same keys. The one-shot methods
 * noticeCanSlowSpeed and isFirstEntryPost read a flag and then set it, so their action runs once
 * per flag. The listener methods attach or detach change callbacks on whichever helper a
 * preferences name selects.
 */
package com.example.lupingshenqi.utils;

import android.content.Context;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityDataUtils {

    /**
     * Read with a default of true, so isAppStart reports true until setAppStart has stored a
     * value.
     */
    private static final String APP_START = "app_start";

    public static final String LOCAL_VIDEO_FILE = "local_file";
    public static final String LOCAL_VIDEO_KEY = "local_video";

    private static final String OPEN_APP_TIME = "open_app_time";
    public static final String IS_PARSE_FILE = "is_parse_file";
    /**
     * regiestNetWork attaches listeners to the same no-argument helper that setNetWorkState
     * writes, so they fire for this key and also for every other key stored there.
     */
    public static final String NET_WORK_STATE = "new_work_state_";   //存放网络状态的key
    public static final String TOOLS_OPEN_TYPE = "tools_open_type";
    /**
     * FLOATING is also the value getToolsOpenType returns when no type has been saved.
     */
    public final static int TOOLS_OPEN_TYPE_FLOATING = 0;
    public final static int TOOLS_OPEN_TYPE_NOTICE = 1;



    public static boolean isAppStart(Context context) {
        PreferenceHelper preferenceHelper = new PreferenceHelper();
        return preferenceHelper.getBoolean(APP_START, true);
    }

    /**
     * The default path is used both when the key is missing and when the stored value is empty;
     * for example, a stored "" still yields the default folder.
     */
    public static String getLocalVideoPath(Context context) {
        PreferenceHelper localPH = new PreferenceHelper(LOCAL_VIDEO_FILE);
        String defaultPath = CommonHelper.getDefaultVideoPath(context);
        String storedPath = localPH.getString(LOCAL_VIDEO_KEY, defaultPath);
        if (!TextUtils.isEmpty(storedPath)) {
            return storedPath;
        }
        return defaultPath;
    }

    /**
     * The previous path is archived under the current time in milliseconds before the key is
     * overwritten, which is what lets getLocalVideoPaths list old folders. Two calls in the same
     * millisecond share one history key, so the later archive replaces the earlier one.
     */
    public static void setLocalVideoPath(Context context, String videoPath) {
        PreferenceHelper localPH = new PreferenceHelper(LOCAL_VIDEO_FILE);
        String oldpath = localPH.getString(LOCAL_VIDEO_KEY, "");
        if (!TextUtils.isEmpty(oldpath)) {
            localPH.putString(String.valueOf(System.currentTimeMillis()), oldpath);
        }
        localPH.saveString(LOCAL_VIDEO_KEY, videoPath);
    }

    /**
     * Returns the default folder first, then every non-empty value in the LOCAL_VIDEO_FILE store:
     * the current folder and each archived one. Every path is made canonical and duplicates are
     * dropped. For example, "/sdcard/a/../rec" and "/sdcard/rec" become one entry. After the
     * default, the order follows the iteration order of getAll's map.
     */
    public static List<String> getLocalVideoPaths(Context context){
        List<String> paths = new ArrayList<String>();
        PreferenceHelper localPH = new PreferenceHelper(LOCAL_VIDEO_FILE);
        String defaultPath = CommonHelper.getDefaultVideoPath(context);
        try {
            // If canonicalization throws, the raw default path is kept as is.
            defaultPath = new File(defaultPath).getCanonicalPath();
        }catch (Exception e){
        }
        paths.add(defaultPath);
        Map<String, ?> all = localPH.getPreferences().getAll();
        for (String key:all.keySet()){
            Object obj = all.get(key);
            String pathTmp;
            // Any stored value type is turned into text with toString, so non-string entries in
            // this store are listed too.
            if (obj!=null && !TextUtils.isEmpty((pathTmp = obj.toString()))) {
                try {
                    pathTmp = new File(pathTmp).getCanonicalPath();
                }catch (Exception e){
                }
                // The comparison is done on canonical strings, so the same folder saved several
                // times in the history appears only once.
                if (!paths.contains(pathTmp))
                    paths.add(pathTmp);
            }
        }
        return paths;
    }

    public static long getOpenAppTime(Context context) {
        PreferenceHelper preferenceHelper = new PreferenceHelper();
        // -1 means setOpenAppTime has never run.
        return preferenceHelper.getLong(OPEN_APP_TIME, -1L);
    }

    public static void setOpenAppTime(Context context) {
        PreferenceHelper preferenceHelper = new PreferenceHelper();
        preferenceHelper.saveLong(OPEN_APP_TIME, System.currentTimeMillis());
    }

    private static final String TIP_CLICK_SLOW_SPEED = "notice_can_slow_speed";
    public static void noticeCanSlowSpeed(Context context) {
        PreferenceHelper preferenceHelper = new PreferenceHelper();
        // The toast shows only while the flag is unset; saving true afterwards silences it for
        // later calls.
        if (!preferenceHelper.getBoolean(TIP_CLICK_SLOW_SPEED, false)) {
            ToastUtils.show(context, "点击数字可以进入微调模式哦~");
            preferenceHelper.saveBoolean(TIP_CLICK_SLOW_SPEED, true);
        }
    }

    public static void setAppStart(Context context, boolean start) {
        PreferenceHelper preferenceHelper = new PreferenceHelper();
        // The value is written with putBoolean and then persisted by the separate commit call.
        preferenceHelper.putBoolean(APP_START, start);
        preferenceHelper.commit();
    }

    public static boolean isParseFile(Context context) {
        PreferenceHelper preferenceHelper = new PreferenceHelper();
        return preferenceHelper.getBoolean(IS_PARSE_FILE, false);
    }

    /**
     * This only ever stores true; no method here sets the flag back to false.
     */
    public static void setParseFile(Context context) {
        PreferenceHelper preferenceHelper = new PreferenceHelper();
        preferenceHelper.saveBoolean(IS_PARSE_FILE, true);
    }

    public static int getNetWorkState(Context context){
        PreferenceHelper preferenceHelper  = new PreferenceHelper();
        return preferenceHelper.getInt(NET_WORK_STATE, 0);
    }

    public static void setNetWorkState(Context context,int state){
        PreferenceHelper preferenceHelper = new PreferenceHelper();
        preferenceHelper.putInt(NET_WORK_STATE, state);
        preferenceHelper.commit();
    }
    // 打开工具的方式
    public static int getToolsOpenType(Context context) {
        PreferenceHelper preferenceHelper = new PreferenceHelper();
        return preferenceHelper.getInt(TOOLS_OPEN_TYPE, TOOLS_OPEN_TYPE_FLOATING);
    }

    public static void setToolsOpenType(Context context, int openType) {
        PreferenceHelper preferenceHelper = new PreferenceHelper();
        preferenceHelper.saveInt(TOOLS_OPEN_TYPE, openType);
    }

    private static final  String FRIST_ENTRY_POST_NOTICE_SHARE = "first_entry_post_notice_share";
    public static boolean isFirstEntryPost(Context context) {
        PreferenceHelper preferenceHelper = new PreferenceHelper();
        // Returns true only on the call that finds the flag unset, and saves it at the same time,
        // so every later call returns false.
        if (!preferenceHelper.isFlagSet(FRIST_ENTRY_POST_NOTICE_SHARE)) {
            preferenceHelper.saveBoolean(FRIST_ENTRY_POST_NOTICE_SHARE, true);
            return true;
        }
        return false;
    }

    /**
     * Behaves like registerOnSharedPreferenceChangeListener(context, l) and uses the same
     * no-argument helper.
     */
    public static void regiestNetWork(Context context,OnSharedPreferenceChangeListener l){
        PreferenceHelper pref = new PreferenceHelper();
        pref.getPreferences().registerOnSharedPreferenceChangeListener(l);
    }
    /**
     * To detach, pass the same listener instance that was registered.
     */
    public static void unregiestNetWork(Context context,OnSharedPreferenceChangeListener l){
        PreferenceHelper pref = new PreferenceHelper();
        pref.getPreferences().unregisterOnSharedPreferenceChangeListener(l);
    }

    public static void registerOnSharedPreferenceChangeListener(Context context,
                                                                OnSharedPreferenceChangeListener l) {
        // An empty name makes the overload below fall back to the no-argument helper.
        registerOnSharedPreferenceChangeListener(context,"", l);
    }

    public static void registerOnSharedPreferenceChangeListener(Context context,String prefsname,
                                                                OnSharedPreferenceChangeListener l) {
        PreferenceHelper pref;
        // Both null and empty names select the no-argument helper, because TextUtils.isEmpty
        // treats them the same.
        if (!TextUtils.isEmpty(prefsname)) pref = new PreferenceHelper(prefsname);
        else pref = new PreferenceHelper();
        pref.getPreferences().registerOnSharedPreferenceChangeListener(l);
    }

    public static void unregisterOnSharedPreferenceChangeListener(Context context,
                                                                OnSharedPreferenceChangeListener l) {
        unregisterOnSharedPreferenceChangeListener(context,"", l);
    }

    public static void unregisterOnSharedPreferenceChangeListener(Context context,String prefsname,
                                                                OnSharedPreferenceChangeListener l) {
        PreferenceHelper pref;
        // Use the same prefsname as at registration; a different name targets a different store,
        // and the listener stays attached.
        if (!TextUtils.isEmpty(prefsname)) pref = new PreferenceHelper(prefsname);
        else pref = new PreferenceHelper();
        pref.getPreferences().unregisterOnSharedPreferenceChangeListener(l);
    }

}
