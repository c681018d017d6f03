package com.example.lupingshenqi.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.example.lupingshenqi.R;

/**
 * 通知ID规则
 * <p>
 * 前台服务id,9999998
 * <p>
 * 游戏下载id,2亿起
 * <p>
 * 极光推送id,5亿~5.9亿
 */
public class NotificationIdUtil {
    /**
     * Lies below the 100000000, 200000000 and 500000000 bases, so it only collides with those
     * ranges through negative offsets.
     */
    public static final int DOWNLOAD_FOREGROUND_ID_INIT_VALUE = 9999998;//前台服务id

    public static void noticeJPushMessage(Context c, String title, String msg, int id) {
        notify(c, id, createNotification(c, title, msg));
    }

    public static Notification createNotification(Context c, String title, String msg) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(c)
                .setContentTitle(title).setTicker(title).setContentText(msg).setSmallIcon(R.mipmap.icon);
        Notification notification = builder.getNotification();
        // Auto-cancel removes the notification when it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    public static void notify(Context c, int id, Notification notification) {
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }

    public static int getJPushNotifyId(String tag) {
        // The tag must be a decimal integer, or Integer.valueOf throws NumberFormatException. For
        // example "12" gives 500000012. An empty or null tag gives the base itself.
        return 500000000 + (TextUtils.isEmpty(tag) ? 0 : Integer.valueOf(tag));
    }

    public static int getDownloadSuccessOrFailNotifyId(String mark) {
        return 100000000 + (TextUtils.isEmpty(mark) ? 0 : Integer.valueOf(mark));
    }

    public static int getDownloadGameId(int gameId) {
        // Its own 200000000 base, apart from getJPushNotifyId's 500000000, so game id 12 and tag
        // "12" give different ids.
        return 200000000 + gameId;
    }
}
