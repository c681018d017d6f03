package com.example.lupingshenqi.download.network;

import com.example.lupingshenqi.bean.table.DownloadGameInfoBean;

/**
 * Listener events for a download's lifecycle, plus a lookup by app id.
 */
public interface DownloadEvents {
	void notifyFinished(DownloadGameInfoBean gameInfoBean);

	void notifyError(DownloadGameInfoBean gameInfoBean, String message);

	void notifyMessage(String message);

	void notifyStarted(DownloadGameInfoBean gameInfoBean);

	void notifyWarning(String message);

	/**
	 * Tells whether an entry with this app id is held.
	 */
	boolean contains(String app_id);

	void notifyReady(DownloadGameInfoBean gameInfoBean);

	void notifyProgress(DownloadGameInfoBean gameInfoBean);

	void notifyPaused(DownloadGameInfoBean gameInfoBean);

	void notifyDeleted(DownloadGameInfoBean gameInfoBean);
}
