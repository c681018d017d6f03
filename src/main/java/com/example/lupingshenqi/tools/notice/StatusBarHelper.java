/*
 * NoticeMain calls this stateless helper on several action flags, so the shade closes after a tap.
 */
package com.example.lupingshenqi.tools.notice;

import android.content.Context;
import android.os.Build;

public class StatusBarHelper {
    // Collapses the notification shade through the hidden status bar service
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            (Build.VERSION.SDK_INT <= 16 ? statusBarManager.getClass().getMethod("collapse") : statusBarManager.getClass().getMethod("collapsePanels")).invoke(statusBarManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
