/*
 * Static helpers that build explicit Intents for the app's screens and services and start them
 * from any Context. Each method stands alone and keeps no state. Every screen-opening method
 * except openSystemSettings adds FLAG_ACTIVITY_NEW_TASK, so it can be called from a service or
 * application context. Values for the target travel as Intent extras under plain string keys.
 * startDesktopNotice delegates to startDesktopService, and returnToMain also finishes the caller
 * when it is an Activity.
 */
package com.example.lupingshenqi.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.example.lupingshenqi.activities.DialogActivity;
import com.example.lupingshenqi.activities.DownloadManagerActivity;
import com.example.lupingshenqi.activities.MainActivity;
import com.example.lupingshenqi.activities.ScreenshotActivity;
import com.example.lupingshenqi.activities.settings.LocalFileActivity;
import com.example.lupingshenqi.activities.settings.SettingActivity;
import com.example.lupingshenqi.activities.settings.UsingCourseActivity;
import com.example.lupingshenqi.activities.usercenter.MyScreenshotsActivity;
import com.example.lupingshenqi.activities.usercenter.MyVideosActivity;
import com.example.lupingshenqi.bean.table.DownloadGameInfoBean;
import com.example.lupingshenqi.services.DesktopService;
import com.example.lupingshenqi.services.DownloadApkService;

import java.io.Serializable;
import java.util.List;

/**
 * 用于Activity转化
 */
public class ActivityNavigator {
    public static void openSystemSettings(Context context){
        Intent intent;
        // API levels above 10 use the generic settings action. Older ones open the wireless
        // settings component directly with a VIEW action. No FLAG_ACTIVITY_NEW_TASK is added here,
        // unlike the other screen openers.
        if (Build.VERSION.SDK_INT > 10) {
            intent = new Intent(Settings.ACTION_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName comp = new ComponentName(
                    "com.android.settings",
                    "com.android.settings.WirelessSettings");
            intent.setComponent(comp);
            intent.setAction("android.intent.action.VIEW");
        }
        context.startActivity(intent);
    }

    public static void openMyVideos(Context context,int tab){
        Intent  intent = new Intent(context, MyVideosActivity.class);
        // The extra key is a plain string that the target must read under the same name, so
        // renaming one side alone loses the value. tab is passed through unchecked.
        intent.putExtra("MyVideosActivity_current_tab_idx", tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openScreenshot(Context context, String desPath, String srcPath, int rotation){
        Intent intent = new Intent(context, ScreenshotActivity.class);
        intent.putExtra("src_path", srcPath);
        intent.putExtra("des_path", desPath);
        intent.putExtra("rotation", rotation);
        // setFlags replaces the flag set rather than adding to it. On this fresh Intent the result
        // is the same as addFlags.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openDialog(Context context, List<DownloadGameInfoBean> list){
        Intent intent = new Intent(context, DialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The cast compiles for any List but throws ClassCastException at runtime if the
        // implementation is not Serializable; an ArrayList, for example, passes. The elements must
        // be serializable too for the extra to be written.
        intent.putExtra("dialog_games", (Serializable) list);
        context.startActivity(intent);
    }

    public static void startDownloadService(Context context){
        Intent intent = new Intent(context, DownloadApkService.class);
        // Calling this while the service is already running creates no second instance. Android
        // delivers another start command to the existing one.
        context.startService(intent);
    }

    public static void openDownloadManager(Context context, int tab){
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        intent.putExtra("current_tab", tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void stopDownloadService(Context context){
        Intent intent = new Intent(context, DownloadApkService.class);
        // stopService stops the service however many start calls came before it.
        context.stopService(intent);
    }
    public static void startDesktopService(Context context, int flag){
        Intent intent = new Intent(context, DesktopService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The flag is forwarded unchanged as the notice_flag extra, and startDesktopNotice always
        // sends 1.
        intent.putExtra("notice_flag", flag);
        context.startService(intent);
    }

    public static void openMyScreenshots(Context context){
        Intent intent = new Intent(context,MyScreenshotsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openSettingActivity(Context activity){
        Intent intent = new Intent(activity, SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void returnToMain(Context activity){
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // The main screen is started first, and only then is the caller finished, and only when it
        // really is an Activity. A service or application context just launches the main screen.
        if (activity instanceof Activity){
            ((Activity)activity).finish();
        }
    }

    public static void startDesktopNotice(Context context){
        startDesktopService(context, 1);
    }

    public static void openLocalFiles(Context activity){
        Intent intent = new Intent(activity, LocalFileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void openUsingCourse(Context activity){
        Intent intent = new Intent(activity, UsingCourseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
