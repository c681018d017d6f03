/*
 * Polls on the worker thread for configured auto-start apps that are in the foreground and starts
 * DesktopService for them. It stops DesktopService again when a recorded process dies. The app
 * list comes from the comma-separated auto_start_apps preference and is reloaded when that key
 * changes. pidMap holds, per package, the pid seen when DesktopService was started. The first tick
 * comes two seconds after onCreate, and each tick schedules the next three seconds later.
 */
package com.example.lupingshenqi.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Message;

import com.example.lupingshenqi.utils.AppProcessUtils;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.PreferenceHelper;
import com.example.lupingshenqi.utils.StrUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IdentifyService extends BaseService {

	private PreferenceHelper prefs;
	private HashMap<String, Boolean> autoStartApps = new HashMap<String, Boolean>();
	private HashMap<String, Integer> pidMap = new HashMap<String, Integer>();

	/**
	 * Returns the last key, in map iteration order, that is both true and present in tasksList, or
	 * an empty string when none match. Example: {a:true, b:false, c:true} with tasks [b, c] gives
	 * "c".
	 */
	private String findRunningAutoStartApp(HashMap<String, Boolean> appsMap,
			List<String> tasksList) {
		String app = "";
		for (Map.Entry<String, Boolean> entry : appsMap.entrySet()) {
			Boolean value = entry.getValue();
			value = value == null ? false : value;

			if (tasksList.contains(entry.getKey()) && value) {
				app = entry.getKey();
			}
		}

		return app;
	}

	private void removeDeadProcesses() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager
				.getRunningAppProcesses();

		String appKey = "";
		for (Iterator<Map.Entry<String, Integer>> iterator = pidMap.entrySet()
				.iterator(); iterator.hasNext();) {

			Map.Entry<String, Integer> entry = iterator.next();

			// An entry counts as alive only if a running process has its pid and also lists its
			// package. A reused pid under another package still counts as dead.
			boolean processAlive = false;
			for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList) {
				if (appProcess.pid == entry.getValue()) {
					int size = appProcess.pkgList.length;
					for (int i = 0; i < size; i++) {
						if (entry.getKey().equals(appProcess.pkgList[i])) {
							processAlive = true;
							break;
						}
					}
				}
			}

			// Only the first dead entry is handled per call, so each tick stops DesktopService and
			// drops at most one pidMap entry. Example: {game:1234} with pid 1234 gone stops the
			// service and removes game.
			if (!processAlive) {
				appKey = entry.getKey();

				Intent stopService = new Intent(this, DesktopService.class);
				this.stopService(stopService);

				break;
			}
		}

		if (appKey.length() > 0)
			pidMap.remove(appKey);
	}

	private void loadAutoStartApps() {
		// Clearing first makes apps removed from the preference drop out. Every listed app maps to
		// true.
		autoStartApps.clear();
		final String appsList = prefs
				.getString("auto_start_apps", "");

		final List<String> apps = StrUtils.splitStr(appsList, ",", false);
		for (int index = 0; index < apps.size(); index++) {
			final String app = apps.get(index);
			autoStartApps.put(app, true);
		}
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
			case 1: {
				this.removeDeadProcesses();

				List<String> foregroundPackages = AppProcessUtils
						.getForegroundPackages(this);

				String processName = this.findRunningAutoStartApp(autoStartApps,
						foregroundPackages);

				if (null != processName) {
					ActivityManager.RunningAppProcessInfo currentShowingProcess = AppProcessUtils
							.findRunningProcess(this.getApplicationContext(),
									processName);

					Integer currentPid = pidMap.get(processName);
					currentPid = currentPid == null ? -1 : currentPid;

					// DesktopService is started only when the app's process is found and the
					// service is not already running. The pid recorded then is what
					// removeDeadProcesses later checks.
					if ((currentShowingProcess != null)
							&& !CommonHelper.isServiceRunning(getApplicationContext(), DesktopService.class.getName())) {
						Intent serviceIntent = new Intent(this, DesktopService.class);
						this.startService(serviceIntent);

						pidMap.put(processName, currentShowingProcess.pid);
					}
				}

				// Rescheduled on every tick whatever was found, which keeps the three-second
				// polling loop going.
				this.workerHandler.sendEmptyMessageDelayed(1, 3000);

				break;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.prefs = new PreferenceHelper();
		// prefs must be initialized before loadAutoStartApps reads from it below.
		this.prefs.init();
		this.prefs.registerListener(new PreferenceHelper.OnPrefsChangedListener() {
			@Override
			public void onPrefsChanged(SharedPreferences preferences, String key) {
				if (key.equals("auto_start_apps")) {
					IdentifyService.this.loadAutoStartApps();
				}
			}
		});

		this.loadAutoStartApps();

		// workerHandler exists here only because super.onCreate ran first.
		this.workerHandler.sendEmptyMessageDelayed(1, 2000);
	}

	@Override
	public void onDestroy() {
		// super.onDestroy quits the worker looper, which discards the pending tick and ends
		// polling.
		super.onDestroy();

		this.prefs.unregisterListener();
		this.prefs = null;
	}
}
