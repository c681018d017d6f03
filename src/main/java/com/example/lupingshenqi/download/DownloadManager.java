/*
 * Tracks active downloads by download URL, queues each new task on DownloadThreadPool, and passes
 * task events on to registered listeners. Every task gets the same DownloadTask.DownloadCallback.
 * On finish, error or pause, that callback first drops the task from the map under the manager's
 * lock, then tells listeners. Most events reach only listeners whose contains() accepts the URL.
 * Add, delete and pause are synchronized and keep the map and the pool queue in step. As a network
 * observer, the manager re-queues failed downloads when connectivity returns, or shows a dialog
 * listing them.
 */
package com.example.lupingshenqi.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.example.lupingshenqi.application.LuPingShenQiApplication;
import com.example.lupingshenqi.bean.table.BaseGameInfoBean;
import com.example.lupingshenqi.bean.table.DownloadGameInfoBean;
import com.example.lupingshenqi.db.DownloadGameDao;
import com.example.lupingshenqi.download.network.DownloadEvents;
import com.example.lupingshenqi.download.network.DownloadProgressNotifyManager;
import com.example.lupingshenqi.download.network.DownloadTask;
import com.example.lupingshenqi.download.network.DownloadThreadPool;
import com.example.lupingshenqi.observer.NetStateObserver;
import com.example.lupingshenqi.utils.ActivityNavigator;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.NotificationIdUtil;
import com.example.lupingshenqi.utils.PreferenceHelper;
import com.example.lupingshenqi.utils.StatisticUtil;
import com.example.lupingshenqi.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager implements NetStateObserver.EventObserver {
	/**
	 * Built lazily by getInst; building it also registers it with NetStateObserver.
	 */
	private static DownloadManager instance = null;
	
	//-1 原始未下载；1下载中；2，准备下载；3，下载完成；4下载暂停
	public static final int DOWNLOAD_IDE = -1;
	public static final int DOWNLOADING = 1;
	public static final int TO_DOWNLOAD = 2;
	public static final int DOWNLOADED  = 3;
	public static final int DOWNLOAD_PAUSE = 4;
	/**
	 * Rows stored with this state are the ones NetChangeTask re-queues when the network comes
	 * back.
	 */
	public static final int DOWNLOAD_ERROR = 5;
	public static final int DOWNLOAD_MEMORY_OUT = 6;
	
	/** 下载任务(key: 下载地址)*/
	private HashMap<String, DownloadTask> downloadTasks;

	private List<DownloadEvents> listeners;
	
	/**
	 * 对下载暂停和删除动作的控制
	 */
	public interface TaskCallback {
		void onSkip();
		void onDelete();
	}

	/**
	 * One callback shared by every task from addDownloadTask, so each event's bean, through its
	 * gameDownloadUrl, picks both the map entry and the listeners.
	 */
	private DownloadTask.DownloadCallback callback = new DownloadTask.DownloadCallback() {
		
		@Override
		public void notifyWarning(String pkgName) {
			for(int i=0;i<listeners.size();i++) {
				listeners.get(i).notifyWarning(pkgName);
			}			
		}
		
		@Override
		public void notifyStarted(DownloadGameInfoBean downloadGameInfo) {
			for (int i=0; i<listeners.size(); i++) {
				DownloadEvents listener = listeners.get(i);
				// A listener hears about this download only if its contains() accepts the URL.
				if (listener.contains(downloadGameInfo.gameDownloadUrl)) {
					listener.notifyStarted(downloadGameInfo);
				}
			}

			StatisticUtil.recordDownloadStart(LuPingShenQiApplication.getContext(),downloadGameInfo.gameName,downloadGameInfo.fromInterface);
		}

		@Override
		public void notifyReady(DownloadGameInfoBean downloadGameInfo) {
			for (int i=0; i<listeners.size(); i++) {
				DownloadEvents listener = listeners.get(i);
				if(listener.contains(downloadGameInfo.gameDownloadUrl)) {
					listener.notifyReady(downloadGameInfo);
				}
			}
		}
		
		@Override
		public void notifyProgress(DownloadGameInfoBean downloadGameInfo) {
				for(int i=0;i<listeners.size();i++) {
					DownloadEvents listener = listeners.get(i);
					if(listener.contains(downloadGameInfo.gameDownloadUrl)) {
						listener.notifyProgress(downloadGameInfo);
					}
				}			
		}
		
		@Override
		public void notifyMessage(String pkgName) {
			for (int i=0; i<listeners.size(); i++) {
				listeners.get(i).notifyMessage(pkgName);
			}

			DownloadGameInfoBean downloadGameInfoBean = DownloadGameDao.findByPackageName(pkgName);
			if(downloadGameInfoBean != null) {
				StatisticUtil.recordInstall(LuPingShenQiApplication.getContext(),downloadGameInfoBean.gameName,downloadGameInfoBean.fromInterface);
			}

		}

		@Override
		public void notifyError(DownloadGameInfoBean downloadGameInfo, String error) {
			// Removing under the manager lock frees the URL, so a later addDownloadTask builds a
			// fresh task instead of treating the URL as still running.
			synchronized (DownloadManager.this) {
				downloadTasks.remove(downloadGameInfo.gameDownloadUrl);
			}
			for (int i=0; i<listeners.size(); i++) {
				DownloadEvents listener = listeners.get(i);
				if(listener.contains(downloadGameInfo.gameDownloadUrl)) {
					listener.notifyError(downloadGameInfo, error);
				}
			}
		}

		@Override
		public void notifyFinished(DownloadGameInfoBean downloadGameInfo) {
			synchronized (DownloadManager.this) {
				downloadTasks.remove(downloadGameInfo.gameDownloadUrl);
			}
			for (int i=0; i<listeners.size(); i++) {
				DownloadEvents listener = listeners.get(i);
				if(listener.contains(downloadGameInfo.gameDownloadUrl)) {
					listener.notifyFinished(downloadGameInfo);
				}
			}
			StatisticUtil.recordDownloadFinish(LuPingShenQiApplication.getContext(),downloadGameInfo.gameName,downloadGameInfo.fromInterface);
			// Opens the installer for the saved file unless the is_alert_install preference is
			// false; it defaults to true.
			if (new PreferenceHelper().getBoolean("is_alert_install", true)) {
				CommonHelper.installApk(LuPingShenQiApplication.getContext(),
						downloadGameInfo.getSavePath());
			}
		}

		@Override
		public void notifyPaused(DownloadGameInfoBean downloadGameInfo) {
			// The task is taken out of the map before listeners are told but kept locally, so
			// restartIfNeeded can still be called on it. If the map held nothing for the URL,
			// nothing restarts.
			DownloadTask downloadTask;
			synchronized (DownloadManager.this) {
				downloadTask = downloadTasks.get(downloadGameInfo.gameDownloadUrl);
				
				downloadTasks.remove(downloadGameInfo.gameDownloadUrl);
			}
			for (int i=0;i<listeners.size();i++) {
				DownloadEvents listener = listeners.get(i);
				if(listener.contains(downloadGameInfo.gameDownloadUrl)) {
					listener.notifyPaused(downloadGameInfo);
				}
			}
			if (downloadTask != null) {
				downloadTask.restartIfNeeded();
			}
		}

		@Override
		public void notifyDeleted(DownloadGameInfoBean downloadGameInfo) {
			for (int i=0;i<listeners.size();i++) {
				DownloadEvents listener = listeners.get(i);
				// The null check matters because deleteDownloadTask passes the result of
				// DownloadGameDao.findByUrl straight in.
				if(downloadGameInfo != null && listener.contains(downloadGameInfo.gameDownloadUrl)) {
					listener.notifyDeleted(downloadGameInfo);
				}
			}
		}
	};

		private void notifyDownloadList(final List<DownloadGameInfoBean> list){
			// Posting to the application handler opens the dialog on that handler's thread rather
			// than on NetChangeTask's background thread.
			LuPingShenQiApplication.getHandler().post(new Runnable() {
				@Override
				public void run() {
					ActivityNavigator.openDialog(LuPingShenQiApplication.getContext(), list);
				}
			});
		}

	private DownloadManager() {
		downloadTasks = new HashMap<String, DownloadTask>();
		listeners = new ArrayList<DownloadEvents>();
		NetStateObserver.getInstance().register(this);
	}

	public static DownloadManager getInst() {
		// Double-checked creation, so only the first caller builds the manager.
		if (instance == null) {
			synchronized (DownloadManager.class) {
				if(instance == null) {
					instance = new DownloadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns false, with a toast, only when the URL is empty. A URL already in the map returns
	 * true without a second task. A new URL starts the download service, queues the task, clears
	 * any earlier success/fail notification for the game id, and records the task.
	 */
	public synchronized boolean addDownloadTask(Context context, Handler handler, String fromInterface, BaseGameInfoBean baseGameInfoBean) {
		
		if (TextUtils.isEmpty(baseGameInfoBean.gameDownloadUrl)) {
			ToastUtils.show(context, "下载地址无效");
			return false;
		}
		
		if (!downloadTasks.containsKey(baseGameInfoBean.gameDownloadUrl)) {
			ActivityNavigator.startDownloadService(context);
			DownloadTask downloadTask = new DownloadTask(context, handler, fromInterface, baseGameInfoBean, callback);
			DownloadThreadPool.getInstance().addTask(downloadTask);
			DownloadProgressNotifyManager.getInstance().cancelSuccessOrFailNotification(NotificationIdUtil
					.getDownloadSuccessOrFailNotifyId(baseGameInfoBean.getGameId()));
			downloadTasks.put(baseGameInfoBean.gameDownloadUrl, downloadTask);
		}

		return true;
	}

	//删除下载任务
	public synchronized void deleteDownloadTask(final String url) {
		// A URL with no map entry, or with a null entry, only has its row deleted, so listeners
		// get no delete notice in those cases.
		if(downloadTasks.containsKey(url)) {
			DownloadTask task = downloadTasks.get(url);
			if (task != null) {
				DownloadThreadPool.getInstance().removeTask(task);
				// A running task has its listener notice and row deletion moved into onDelete of
				// the attached control. An idle task gets both at once.
				if(task.isRunning()) {
					task.attachControl(new TaskCallback() {
						
						@Override
						public void onSkip() {

						}
						
						@Override
						public void onDelete() {
							callback.notifyDeleted(DownloadGameDao
									.findByUrl(url));

							DownloadGameDao.deleteByUrl(url);
						}
					});
				} else {
					callback.notifyDeleted(DownloadGameDao
							.findByUrl(url));
					DownloadGameDao.deleteByUrl(url);
				}
				// Removed from the map whether or not the task was running, so the URL can be
				// added again right away.
				downloadTasks.remove(url);
			} else {
				DownloadGameDao.deleteByUrl(url);
			}
		} else {
			DownloadGameDao.deleteByUrl(url);
		}
	}

	public synchronized void pauseDownloadingTask(final String url, int downloadState, TaskCallback callback) {
		// The caller's control is attached only when the URL has a task. removeTask then drops it
		// from the pool queue if no worker has taken it yet.
		DownloadTask downloadTask = downloadTasks.get(url);
		if(downloadTask != null) {
			downloadTask.attachControl(callback);
		}
		DownloadThreadPool.getInstance().removeTask(downloadTask);

		if(downloadTasks.containsKey(url)) {			
			downloadTasks.remove(url);
		}
	}

	/**
	 * Attaches a null control to each task and removes it from the pool queue. The map is cleared
	 * after the loop, because removing HashMap entries while iterating entrySet would throw.
	 */
	public synchronized void pauseAllDownloads() {
		if (downloadTasks != null) {
			for (Map.Entry<String, DownloadTask> item : downloadTasks.entrySet()) {
				DownloadTask downloadTask = item.getValue();
				downloadTask.attachControl(null);
				DownloadThreadPool.getInstance().removeTask(downloadTask);
			}
			downloadTasks.clear();
		}
	}
	
	public void addListener(DownloadEvents listener) {
		if(listeners != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}		
	}

	public void removeListener(DownloadEvents downloadListener) {
		listeners.remove(downloadListener);
	}
	
	/**
	 * Counts every task in the map, including ones still waiting in the pool queue, not only
	 * running ones.
	 */
	public int getDownloadingCount() {
		return downloadTasks != null ? downloadTasks.size() : 0;
	}
	
	public boolean isApkDownloading(final String url) {
		return downloadTasks == null ? false : downloadTasks.containsKey(url);
	}
	
	/**
	 * Routes an installed package through the shared callback, so listeners are told and the
	 * install statistic is recorded.
	 */
	public void notifyInstall(String pkgName) {
		if(callback != null && !TextUtils.isEmpty(pkgName)) {
			callback.notifyMessage(pkgName);
		}
	}
	
	public void notifyRemove(String pkgName) {
		if(callback != null && !TextUtils.isEmpty(pkgName)) {
			callback.notifyWarning(pkgName);
		}		
	}

	@Override
	public void onNetChange(boolean isConnected, boolean isWifi) {
		if (isConnected) {
			new NetChangeTask().execute();
		}
	}

	private class NetChangeTask extends AsyncTask {
		private boolean wifi;

		@Override
		protected Object doInBackground(Object[] params) {

			try {
				// After this 1500 ms pause connectivity is checked again, so a connection that
				// drops within that window retries nothing.
				Thread.sleep(1500);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (CommonHelper.isNetworkAvailable(LuPingShenQiApplication.getContext())) {
				wifi = CommonHelper.isWifi(LuPingShenQiApplication.getContext());

				// On Wi-Fi every failed download is re-queued at once; addDownloadTask skips any
				// URL that is already in the map.
				if (wifi) {
					List<DownloadGameInfoBean> list = DownloadGameDao.queryByState(DOWNLOAD_ERROR);
					if(list != null) {
						for (int i = 0; i < list.size(); i++) {
							DownloadManager.this.addDownloadTask(
									LuPingShenQiApplication.getContext(),
									LuPingShenQiApplication.getHandler(),
									list.get(i).fromInterface,
									BaseGameInfoBean.downloadApkInfoBean2BaseGameInfoBean(list.get(i)));
						}
					}

				} else {
					List<DownloadGameInfoBean> list = DownloadGameDao.queryByState(DOWNLOAD_ERROR);
					if(list != null && list.size() > 0) {
						DownloadGameInfoBean downloadGameInfoBean = list.get(0);
						// The first row's net state decides for the whole list: 1 opens the dialog
						// with the list, 2 re-queues every row, and any other value does nothing.
						// For example, rows with states [1, 2] open the dialog.
						int netStatus = downloadGameInfoBean.getNetState();
						if(netStatus == 1) {
							notifyDownloadList(list);
						} else if (netStatus == 2) {
							for (int i = 0; i < list.size(); i++) {
								DownloadManager.this.addDownloadTask(
										LuPingShenQiApplication.getContext(),
										LuPingShenQiApplication.getHandler(),
										list.get(i).fromInterface,
										BaseGameInfoBean.downloadApkInfoBean2BaseGameInfoBean(list.get(i)));
							}
						}
					}
				}
			}
			return null;
		}

	}
}
