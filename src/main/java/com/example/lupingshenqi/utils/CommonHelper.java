/*
 * Static helpers used across the app: storage paths under a lupingshenqi folder, size and time
 * formatting, network and root checks, ROM and SDK detection, and intents and package queries
 * through PackageManager. Most methods take a Context only to reach system services or the package
 * manager; the only state is the public mServiceRunning flag, which nothing here writes.
 */
package com.example.lupingshenqi.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.Surface;
import android.view.WindowManager;

import com.example.lupingshenqi.BuildConfig;
import com.example.lupingshenqi.config.Config;
import com.example.lupingshenqi.root.RootChecker;
import com.example.lupingshenqi.utils.struct.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具
 */
public class CommonHelper {
    /** 工具服务(DesktopService)是否在运行 */
    public static boolean mServiceRunning = false;

    /**
     * Ends in a slash so a sub-folder name can be appended, as in lupingshenqi/videos.
     */
    private static final String APP_DIR = "lupingshenqi/";

    /** 腾讯渠道的包展示广告 */
    public static boolean showAd() {
        // True only for the one build flavor named here; every other flavor gets false.
        return "tencent".equals(BuildConfig.FLAVOR);
    }

    /**
     * An empty string comes back if the package lookup fails.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** SD 卡，没有时（或 internal 为 true 时）为应用目录 */
    public static File getStorageRoot(Context context, boolean internal) {
        // External storage is chosen only when internal is false and MachineInfoUtil reports it
        // available; otherwise the app's private files directory is used.
        return !internal && MachineInfoUtil.externalMemoryAvailable()
                ? Environment.getExternalStorageDirectory() : context.getFilesDir();
    }

    /** 截图目录下名为 name 的路径 */
    public static String getAdaptivePath(Context context, String name, boolean internal) {
        // Directories are made on demand; the result is the storage root, then
        // lupingshenqi/screenshots, then name.
        File dir = new File(getStorageRoot(context, internal), APP_DIR + "screenshots");
        dir.mkdirs();
        return dir.getPath() + "/" + name;
    }

    public static String getDefaultVideoPath(Context context) {
        File dir = new File(getStorageRoot(context, false), APP_DIR + "videos");
        dir.mkdirs();
        // Ends in a slash; callers append the file name.
        return dir.getPath() + "/";
    }

    public static String getApkPath(Context context, String name) {
        File dir = new File(getStorageRoot(context, false), Config.DOWNLOAD_DIR);
        dir.mkdirs();
        // The file is name plus Config.APK_FILE_SUFFIXES inside Config.DOWNLOAD_DIR under the
        // storage root.
        return new File(dir, name + Config.APK_FILE_SUFFIXES).getPath();
    }

    public static String getCurrentTimeStamp() {
        // Locale.US keeps the digits ASCII; the pattern yields a 15-character stamp with an
        // underscore between date and time, usable in file names.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** 屏幕旋转的角度 */
    public static int getDisplayRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Surface rotation constants become degrees; any other value falls to 0.
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** 以 MB 表示的大小转为字节 */
    public static long getGameSize(double sizeMb) {
        // 1.5 MB gives 1.5 × 1048576 = 1572864 bytes; any fraction of a byte is truncated.
        return (long) (sizeMb * 1024 * 1024);
    }

    /** 保留两位小数 */
    public static double doubleDeal(double value) {
        // 1.23456 becomes round(123.456) = 123, then 1.23; dividing by 100.0 keeps the result a
        // double.
        return Math.round(value * 100) / 100.0;
    }

    /**
     * Picks the unit by range: 500 gives "500B", 1536 gives 1536 / 1024 = 1.5 and so "1.5KB";
     * anything from 1024³ bytes up is in GB.
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return doubleDeal(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return doubleDeal(size / 1024.0 / 1024) + "MB";
        }
        return doubleDeal(size / 1024.0 / 1024 / 1024) + "GB";
    }

    public static boolean isNetworkAvailable(Context context) {
        // Any connected network counts, mobile included.
        return NetworkUtils.getConnectType(context) != NetworkUtils.TYPE_NONE;
    }

    public static boolean isWifi(Context context) {
        return NetworkUtils.getConnectType(context) == NetworkUtils.TYPE_WIFI;
    }

    /** 设备上有 su */
    public static boolean isRootAvailable(Context context) {
        return RootChecker.findSu() != null;
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Class names are compared exactly, so className must be fully qualified; a null list
        // gives false.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String getMiuiVersion() {
        try {
            // Reads the system property by reflection on the hidden SystemProperties class; any
            // failure, or a device without that property, gives the empty default.
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class)
                    .invoke(null, "ro.miui.ui.version.name", "");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isMIUI() {
        return getMiuiVersion().length() > 0;
    }

    /** MIUI V6 及以上 */
    public static boolean isMIUI6() {
        // The digits from StrUtils.retriveDigit must be non-empty and parse to 6 or more; an empty
        // result gives false before parsing.
        String digits = StrUtils.retriveDigit(getMiuiVersion());
        return digits.length() > 0 && Integer.parseInt(digits) >= 6;
    }

    /** 各系统版本对应的加速资源文件名，没有时为空 */
    public static String getRsName(Context context) {
        // Only API 18 and 19 have a resource name: 19 picks RS444 when the release string is
        // exactly "4.4.4", otherwise RS442; every other level gets "".
        if (Build.VERSION.SDK_INT == 18) {
            return Constants.RS43;
        } else if (Build.VERSION.SDK_INT == 19) {
            return "4.4.4".equals(Build.VERSION.RELEASE) ? Constants.RS444 : Constants.RS442;
        }
        return "";
    }

    /** 本应用的系统详情页（可在其中停止应用） */
    public static Intent createIntent2Settings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets the intent be started from a non-activity context such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean writeFile(String path, byte[] data) {
        try {
            // Parent folders are made first; a path with no parent throws and is caught, as is any
            // write error, giving false.
            new File(path).getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(path);
            out.write(data);
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The archive MIME type makes the system installer handle the file; NEW_TASK allows
        // starting it outside an activity.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openApp(Context context, String packageName) {
        // Does nothing when the package has no launch intent, for example when it is not
        // installed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static PackageInfo getArchiveInfo(Context context, String path) {
        // Null when the file cannot be parsed as a package; both callers turn that into "".
        return context.getPackageManager().getPackageArchiveInfo(path, 0);
    }

    public static String getPackageVersion(Context context, String path) {
        PackageInfo info = getArchiveInfo(context, path);
        return info == null ? "" : info.versionName;
    }

    public static String getPkgByPath(Context context, String path) {
        PackageInfo info = getArchiveInfo(context, path);
        return info == null ? "" : info.packageName;
    }

    public static List<String> getSystemPackages(Context context) {
        List<String> packages = new ArrayList<String>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            // Only apps with FLAG_SYSTEM set are listed.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }

    /** 已安装的非系统应用（不含本应用） */
    public static List<AppInfo> getInstalledPackageList(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // System apps and this app itself are skipped; the label loaded from the package
            // manager becomes apkName.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || info.packageName.equals(context.getPackageName())) {
                continue;
            }
            AppInfo app = new AppInfo();
            app.applicationInfo = info;
            app.packageName = info.packageName;
            app.apkName = info.loadLabel(pm).toString();
            apps.add(app);
        }
        return apps;
    }
}
