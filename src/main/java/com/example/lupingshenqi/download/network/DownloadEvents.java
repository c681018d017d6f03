package com.example.lupingshenqi.download.network;

import com.example.lupingshenqi.bean.table.DownloadGameInfoBean;

/**
 * Listener events for a download's lifecycle, plus a lookup by download URL.
 */
public interface DownloadEvents {
	void notifyFinished(DownloadGameInfoBean gameInfoBean);

	void notifyError(DownloadGameInfoBean gameInfoBean, String message);

	void notifyMessage(String pkgName);

	void notifyStarted(DownloadGameInfoBean gameInfoBean);

	void notifyWarning(String pkgName);

	/**
	 * Tells whether an entry with this download URL is held.
	 */
	boolean contains(String gameDownloadUrl);

	void notifyReady(DownloadGameInfoBean gameInfoBean);

	void notifyProgress(DownloadGameInfoBean gameInfoBean);

	void notifyPaused(DownloadGameInfoBean gameInfoBean);

	void notifyDeleted(DownloadGameInfoBean gameInfoBean);
}
