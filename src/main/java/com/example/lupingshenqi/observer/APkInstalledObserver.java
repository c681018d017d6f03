/*
 * Process-wide broadcaster that tells listeners when a downloaded APK is removed or an installed
 * package changes. getInst creates the single instance lazily with double-checked locking. Each
 * listener is added once and notified in registration order.
 */
package com.example.lupingshenqi.observer;

import java.util.ArrayList;
import java.util.List;

public class APkInstalledObserver {
	/**
	 * Flag values for updateApkInfo; the flag is passed to listeners unchanged.
	 */
	public static final int TYPE_ADD = 1;
	public static final int TYPE_REMOVE = 2;
	private List<ApkUpdateListener> observers;
	private static APkInstalledObserver instance = null;
	private static Object lock = new Object();
	private APkInstalledObserver() {
		observers = new ArrayList<ApkUpdateListener>();
	}
	public static APkInstalledObserver getInst() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new APkInstalledObserver();
				}
			}
		}
		return instance;
	}
	public void addApkUpdateObserver(ApkUpdateListener observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}
	public void removeApkUpdateObserver(ApkUpdateListener observer) {
		observers.remove(observer);
	}
	/**
	 * 移除下载列表中的APK显示
	 */
	public void removeDownloadApk(String path) {
		// An exception from one listener is printed and the loop goes on, so later listeners are
		// still notified.
		for (int i = 0; i < observers.size(); ++i) {
			try {
				observers.get(i).onDownloadApkRemoved(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 更新已安装APK显示
	 */
	public void updateApkInfo(String packageName, int flag) {
		// Same delivery rules as removeDownloadApk.
		for (int i = 0; i < observers.size(); ++i) {
			try {
				observers.get(i).onApkInfoUpdated(packageName, flag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public interface ApkUpdateListener {
		public void onDownloadApkRemoved(String path);
		public void onApkInfoUpdated(String packageName, int flag);
	}
}
