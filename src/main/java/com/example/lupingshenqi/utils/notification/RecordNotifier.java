package com.example.lupingshenqi.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.activities.usercenter.MyScreenshotsActivity;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.Constants;

/**
 * Static helpers around NotificationManager; every caller must supply a Context that can reach the
 * notification service.
 */
public class RecordNotifier {

    /**
     * Build the running notification.
     * @param context application's context.
     * @return build notification instance.
     */
    public static Notification buildRunningNotification(Context context) {
        // Tapping the running notification opens whatever screen createIntent2Settings targets;
        // flags 0 keep any PendingIntent already registered for it.
        Intent intent = CommonHelper.createIntent2Settings(context);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        return new NotificationCompat.Builder(context).setTicker("\"录屏神器\"正在运行")
                .setSmallIcon(R.mipmap.icon).setContentText("点击了解详情或停止应用")
                .setContentTitle("\"录屏神器\"正在运行").setContentIntent(pendingIntent).build();
    }

    /**
     * Cancel notify.
     * @param context application's context.
     * @param id notification id.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * Show notification to user. It is a wrapper to {@link NotificationManager#notify(int, Notification)}.
     *
     * @param context     a valid context.
     * @param id          id used to indicate notification.
     * @param notification actual notification object to be delivered to user.
     */
    public static void showNotification(Context context, int id, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }
    
    /**
     * Screenshot notification.
     */
    public static void showScreenshotNotification(Context context, String title, String content, String path) {
    	// The screenshot id is reused, so any earlier screenshot notification is removed before
    	// the new one is posted under the same id.
    	RecordNotifier.cancelNotification(context, Constants.NOTIFICATION_ID_SCREENSHOT);
		Intent i = new Intent(context, MyScreenshotsActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT with request code 0 means a later call replaces the extras of the
		// existing PendingIntent rather than creating a second one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// Notification.Builder.build() exists only from API 16; older levels must use
		// getNotification(), which produces the same object.
		if (Build.VERSION.SDK_INT >= 16) {
			Notification.Builder builder = new Notification.Builder(context);
			builder.setContentIntent(contentIntent);
			builder.setSmallIcon(R.mipmap.icon).setContentTitle(title).setContentText(content).setSubText(path);
			RecordNotifier.showNotification(context, Constants.NOTIFICATION_ID_SCREENSHOT, builder.build());
		} else {
			Notification.Builder builder = new Notification.Builder(context);
			builder.setContentIntent(contentIntent);
			builder.setSmallIcon(R.mipmap.icon).setContentTitle(title).setContentText(content).setSubText(path);
			RecordNotifier.showNotification(context, Constants.NOTIFICATION_ID_SCREENSHOT, builder.getNotification());
		}
    }
}
