/*
 * Queries ActivityManager and PackageManager for which packages are running, which act as home
 * screens and which are in the foreground. getForegroundPackage picks a single foreground package.
 * Below API 21 it reads the top activities of recent tasks. Otherwise it combines
 * getForegroundPackages with CommonHelper.getSystemPackages and drops the system packages. The
 * foreground lookups skip the app's own package and a fixed set of other package names, and they
 * swallow exceptions from the process and task queries, returning an empty list or string instead.
 */
package com.example.lupingshenqi.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * App进程处理
 */
public class AppProcessUtils {
    public static ActivityManager.RunningAppProcessInfo findRunningProcess(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null; the method then falls through to null, the same
        // result as no match.
        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                // Returns the first process whose package list contains packageName. When several
                // processes share a package, only the earliest one listed is found.
                int n = procInfo.pkgList.length;
                for (int i = 0; i < n; ++i) {
                    if (procInfo.pkgList[i].equals(packageName))
                        return procInfo;
                }
            }
        }
        return null;
    }

    public static List<String> getLauncherPackages(Context context) {
        List<String> launchers = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        // One entry is added per resolved home activity, so a package with two home activities
        // appears twice. The list is empty when nothing resolves.
        final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resolveInfos) {
            launchers.add(info.activityInfo.packageName);
        }
        return launchers;
    }

    public static List<String> getForegroundPackages(Context context) {
        List<String> pkgs = new ArrayList<String>();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (int i = 0; i < processes.size(); ++i) {
                    ActivityManager.RunningAppProcessInfo process = processes.get(i);
                    int importance = process.importance;

                    // Only processes at exactly IMPORTANCE_FOREGROUND count, and lower importance
                    // levels are ignored. A package hosted by two foreground processes is added
                    // twice.
                    if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        String[] processList = process.pkgList;
                        if (processList != null) {
                            for (String pkg : processList) {
                                // The app's own package and three fixed package names are never
                                // reported.
                                if (pkg.equals(context.getPackageName()))
                                    continue;
                                if (pkg.equals("com.kingroot.kinguser"))
                                    continue;
                                if (pkg.equals("com.android.settings"))
                                    continue;
                                if (pkg.equals("com.qihoo.permmgr"))
                                    continue;
                                pkgs.add(pkg);
                            }
                        }
                    }
                }
            }
        } catch (final Exception ex) {

        }
        // Any exception inside the query is swallowed, so the caller gets whatever was gathered
        // before it, possibly an empty list.
        return pkgs;
    }

    public static String getForegroundPackage(Context context) {
        String pkg = "";

        // do/while(false) runs once and lets the pre-21 branch break straight to the return.
        do {
            if (Build.VERSION.SDK_INT < 21) {
                try {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Only the three most recent tasks are checked. The first whose top activity
                    // is not excluded wins, and an exception leaves the result empty.
                    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(3);
                    if (tasks != null) {
                        for (int i = 0; i < tasks.size(); ++i) {
                            ActivityManager.RunningTaskInfo task = tasks.get(i);
                            if (task.topActivity.getPackageName().equals(context.getPackageName()))
                                continue;
                            if (task.topActivity.getPackageName().equals("com.kingroot.kinguser"))
                                continue;
                            if (task.topActivity.getPackageName().equals("com.android.settings"))
                                continue;
                            if (task.topActivity.getPackageName().equals("com.qihoo.permmgr"))
                                continue;
                            pkg = task.topActivity.getPackageName();
                            break;
                        }
                    }
                } catch (Exception ex) {
                }
                break;
            }
            List<String> foregroundPackages = getForegroundPackages(context);
            List<String> systemPackages = CommonHelper.getSystemPackages(context);
            // Walking backwards removes system packages without shifting indices not yet visited.
            // Each surviving package overwrites pkg, so the one with the lowest index is kept.
            // Example: for [a, sys, b], i=2 sets pkg to b, i=1 removes sys, and i=0 sets a, so a
            // is returned.
            for (int i = foregroundPackages.size() - 1; i >= 0; --i) {
                if (systemPackages.contains(foregroundPackages.get(i)))
                    foregroundPackages.remove(i);
                else
                    pkg = foregroundPackages.get(i);
            }
        } while (false);

        // Returns an empty string when no qualifying package is found.
        return pkg;
    }
}
