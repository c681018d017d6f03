package com.example.lupingshenqi.tools;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.root.RootChecker;
import com.example.lupingshenqi.utils.ActivityNavigator;
import com.example.lupingshenqi.utils.ToastUtils;
import com.example.lupingshenqi.utils.screenshots.ScreenShot;

import java.util.List;

/**
 * Base of the tools DesktopService hosts (the floating FWMain and the notification NoticeMain):
 * the service's context and handler, and the actions both tools offer.
 */
public abstract class ToolsBase {
    protected Context context;
    protected Handler handler;

    public ToolsBase(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Handles the notice_flag the service was started with; returns the notification to post, or
     * null when nothing is to be posted.
     */
    public abstract Notification updateFlag(Intent intent);

    // Messages sent to the service handler arrive here.
    public abstract void handleMessage(Message msg);

    public abstract void closeTools();

    protected boolean isRoot() {
        // Uses the result of the last root request and does not ask again.
        return RootChecker.getInstance().isRootAvailable();
    }

    /**
     * From 5.0 the screen is recorded through a media projection; older systems need root.
     */
    protected boolean canRecord() {
        // On 5.0 and later recording is allowed without root.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || isRoot();
    }

    /**
     * Ends the background processes of every other package and says how many and how much memory
     * that freed.
     */
    protected void clearMemory() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // Measured before and after the kills, so the toast can report the difference.
        long availBefore = memoryInfo.availMem;
        int count = 0;
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Counts packages, not processes. A package that runs in several processes is
                // counted once for each of them.
                for (String pkg : process.pkgList) {
                    // The app's own package is skipped, so this process is not killed.
                    if (!pkg.equals(context.getPackageName())) {
                        am.killBackgroundProcesses(pkg);
                        count++;
                    }
                }
            }
        }
        am.getMemoryInfo(memoryInfo);
        // Clamped at 0, since free memory can also drop while this runs. Integer division, so
        // 104857600 bytes gives 100 MB and anything under 1 MB gives 0.
        long freedMb = Math.max(0, memoryInfo.availMem - availBefore) / 1024 / 1024;
        ToastUtils.show(context, context.getString(R.string.toast_tools_clean_memory, count, freedMb));
    }

    protected void takePic() {
        ScreenShot.createScreenshot(context, handler, null).doScreenshot();
    }

    // Brings the app's main screen up from the service.
    protected void startToolsActivity() {
        // Goes through ActivityNavigator because the caller is a service, not an Activity.
        ActivityNavigator.returnToMain(context);
    }
}
