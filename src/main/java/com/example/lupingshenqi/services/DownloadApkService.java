/*
 * Keeps download work in a foreground service. onCreate posts an ongoing notification built from a
 * custom layout that opens MainActivity, gets the download thread pool and registers with
 * DownloadManager as a listener. As a listener it calls ActivityNavigator.stopDownloadService
 * whenever an error, finish, pause, progress or delete event finds no download in progress. Ready,
 * started, message and warning events are ignored. onDestroy unregisters, destroys the pool and
 * cancels the notification by the same id used for startForeground.
 */
package com.example.lupingshenqi.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.activities.MainActivity;
import com.example.lupingshenqi.application.LuPingShenQiApplication;
import com.example.lupingshenqi.bean.table.DownloadGameInfoBean;
import com.example.lupingshenqi.download.DownloadManager;
import com.example.lupingshenqi.download.network.DownloadThreadPool;
import com.example.lupingshenqi.download.network.DownloadEvents;
import com.example.lupingshenqi.utils.ActivityNavigator;
import com.example.lupingshenqi.utils.NotificationIdUtil;

public class DownloadApkService extends BaseService implements DownloadEvents {

	private void showForegroundNotification(Context ctx) {

		Notification notification = new Notification();
		notification.tickerText = "星河游戏下载器";
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification_app_run);

			// With FLAG_ACTIVITY_NEW_TASK the activity can be launched from the service context.
			// The PendingIntent uses request code 0 and no flags.
			Intent intent = new Intent(ctx, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
					intent, 0);

			Notification.Builder builder = new Notification.Builder(ctx);
			builder.setSmallIcon(R.mipmap.icon); // 设置顶部图标
			builder.setWhen(System.currentTimeMillis());
			builder.setContent(rv);
			builder.setContentIntent(contentIntent);

			// build() exists from API 16. getNotification is the call for older releases.
			if (Build.VERSION.SDK_INT >= 16) {
				notification = builder.build();
			} else {
				notification = builder.getNotification();
			}

			// Assignment replaces the builder's flags, leaving only ongoing, no-clear and
			// foreground-service set.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

			// The same id is cancelled in onDestroy, so the two must stay equal.
			this.startForeground(NotificationIdUtil.DOWNLOAD_FOREGROUND_ID_INIT_VALUE, notification);
	}

	@Override
	public boolean contains(String gameDownloadUrl) {
		return true;
	}

	@Override
	public void notifyError(DownloadGameInfoBean aGameInfo, String errorInfo) {
		// Error, finish, pause, progress and delete events each stop the service when the
		// downloading count reaches 0.
		if(DownloadManager.getInst().getDownloadingCount() == 0) {
			ActivityNavigator.stopDownloadService(LuPingShenQiApplication.getContext());
		}
	}

	@Override
	public void notifyFinished(DownloadGameInfoBean aGameInfo) {
		if(DownloadManager.getInst().getDownloadingCount() == 0) {
			ActivityNavigator.stopDownloadService(LuPingShenQiApplication.getContext());
		}
	}

	@Override
	public void notifyMessage(String pkgName) {
	}

	@Override
	public void notifyPaused(DownloadGameInfoBean aGameInfo) {
		if(DownloadManager.getInst().getDownloadingCount() == 0) {
			ActivityNavigator.stopDownloadService(LuPingShenQiApplication.getContext());
		}
	}

	@Override
	public void notifyProgress(DownloadGameInfoBean aGameInfo) {
		// Because progress events also run this check, the stop fires on the first update seen
		// with a count of 0, even when no terminal event is reported.
		if(DownloadManager.getInst().getDownloadingCount() == 0) {
			ActivityNavigator.stopDownloadService(LuPingShenQiApplication.getContext());
		}
	}

	@Override
	public void notifyReady(DownloadGameInfoBean aGameInfo) {
	}

	@Override
	public void notifyStarted(DownloadGameInfoBean aGameInfo) {
	}

	@Override
	public void notifyWarning(String pkgName) {
	}

	@Override
	public void notifyDeleted(DownloadGameInfoBean aGameInfo) {
		if(DownloadManager.getInst().getDownloadingCount() == 0) {
			ActivityNavigator.stopDownloadService(LuPingShenQiApplication.getContext());
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		showForegroundNotification(this);

		// Called only for its side effect of obtaining the pool instance; the returned value is
		// discarded.
		DownloadThreadPool.getInstance();

		DownloadManager.getInst().addListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregistering before the pool is destroyed keeps this listener from getting events
		// during teardown.
		DownloadManager.getInst().removeListener(this);

		DownloadThreadPool.getInstance().destroy();

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NotificationIdUtil.DOWNLOAD_FOREGROUND_ID_INIT_VALUE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Each start command obtains the pool again before the default start handling runs.
		DownloadThreadPool.getInstance();

		return super.onStartCommand(intent, flags, startId);
	}
}
