/*
 * Singleton around the system NotificationManager. addDownloadTask calls it to cancel an earlier
 * success-or-failure notification for a game before queuing a new download.
 */
package com.example.lupingshenqi.download.network;

import android.app.NotificationManager;
import android.content.Context;

import com.example.lupingshenqi.application.LuPingShenQiApplication;

public class DownloadProgressNotifyManager {
	public static DownloadProgressNotifyManager mInstance;

	public static DownloadProgressNotifyManager getInstance() {
		if (mInstance == null) {
			synchronized (DownloadProgressNotifyManager.class) {
				if(mInstance == null) {
					mInstance = new DownloadProgressNotifyManager();
				}
			}
		}
		return mInstance;
	}
	

	/**
	 * 取消下载成功失败通知
	 * @param notifyId
	 */
	public void cancelSuccessOrFailNotification(int notifyId){
		NotificationManager mNotificationManager = (NotificationManager)LuPingShenQiApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling an id with no posted notification has no visible effect.
		mNotificationManager.cancel(notifyId);
	}


}
