/*
 * Downloads one game file over HTTP with resume support, keeping a stored record keyed by download
 * URL in step with progress and reporting lifecycle events to a DownloadCallback. The constructor
 * prepares that record through prepareGameInfo; startDownload then runs the blocking transfer,
 * resuming from the saved file's length with a Range request and following 302 replies through
 * openStream. The running flag is shared between startDownload's loop and attachControl, which
 * clears it so the loop stops and takes the pause path. After a read or write failure inside the
 * loop, needRestart is set and restartIfNeeded hands the game back to DownloadManager.
 */
package com.example.lupingshenqi.download.network;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.example.lupingshenqi.application.LuPingShenQiApplication;
import com.example.lupingshenqi.db.DownloadGameDao;
import com.example.lupingshenqi.bean.table.BaseGameInfoBean;
import com.example.lupingshenqi.bean.table.DownloadGameInfoBean;
import com.example.lupingshenqi.download.DownloadManager;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends PriorityTask {
	private Context context;
	private BaseGameInfoBean baseGameInfo;
	private DownloadCallback listener;
	/**
	 * Set only by attachControl; once set, pauseTask also calls its onDelete right after
	 * notifyPaused.
	 */
	private DownloadManager.TaskCallback controller;
	/**
	 * When null, every listener call runs synchronously on the calling thread, which inside
	 * startDownload is the download thread itself.
	 */
	private Handler handler;
	/**
	 * These throttle timestamps start at 0 and are not reset between startDownload calls, so the
	 * first loop pass of a fresh task passes all three time checks at once.
	 */
	private long lastNotifyTime = 0;
	private long lastSaveTime = 0;
	private long lastSpeedTime = 0;
	private long lastSpeedPos = 0;
	/**
	 * Set true by startDownload and cleared by attachControl or by a failed read or write; it is
	 * the download loop's condition.
	 */
	private boolean running = false;
	private long currentTime;
	/**
	 * Set only when a read or write throws inside the loop, and cleared by restartIfNeeded.
	 */
	private boolean needRestart = false;
	/**
	 * Copied into the stored record and passed on again when restartIfNeeded re-queues the game.
	 */
	private String fromInterface;

	/**
	 * Of these methods, this class calls notifyProgress, notifyStarted, notifyPaused, notifyError
	 * and notifyFinished.
	 */
	public interface DownloadCallback {
		void notifyFinished(DownloadGameInfoBean gameInfoBean);

		void notifyError(DownloadGameInfoBean gameInfo, String message);

		void notifyMessage(String pkgName);

		void notifyStarted(DownloadGameInfoBean gameInfoBean);

		void notifyWarning(String pkgName);

		void notifyReady(DownloadGameInfoBean gameInfoBean);

		void notifyProgress(DownloadGameInfoBean gameInfoBean);

		void notifyPaused(DownloadGameInfoBean gameInfoBean);

		void notifyDeleted(DownloadGameInfoBean gameInfoBean);
	}

	/**
	 * Construction already reads and writes the stored record and may delete a leftover file, so
	 * it does storage work on the constructing thread.
	 */
	public DownloadTask(Context context, Handler handler, String fromInterface, BaseGameInfoBean gameInfo, DownloadCallback listener) {
		this.context = context;
		this.handler = handler;
		this.baseGameInfo = gameInfo;
		this.listener = listener;
		this.fromInterface = fromInterface;

		prepareGameInfo();
	}

	@Override
	public int getPriority() {
		// comparePriority sorts higher values first, so this task ranks ahead of any task
		// reporting less than 2.
		return 2;
	}

	/**
	 * Saves the state, then delivers notifyPaused and, when a controller is attached, onDelete,
	 * on the handler thread when a handler is set.
	 */
	public void pauseTask(final DownloadGameInfoBean gameInfo) {
		// The state is written before any listener runs; startDownload sets DOWNLOAD_PAUSE just
		// before calling here, while attachControl passes the record as found in storage.
		DownloadGameDao.updateState(gameInfo);
		if (controller != null) {
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.notifyPaused(gameInfo);
						// Running onDelete inside the same runnable keeps it after notifyPaused.
						controller.onDelete();
					}
				});
			} else {
				if (listener != null)
					listener.notifyPaused(gameInfo);
				controller.onDelete();
			}

		} else {
			if (listener != null)
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.notifyPaused(gameInfo);
						}
					});
				} else
					listener.notifyPaused(gameInfo);
		}
	}

	/**
	 * Called when the manager pauses or deletes this task; onSkip fires before the stored state is
	 * checked.
	 */
	public void attachControl(DownloadManager.TaskCallback controller) {
		this.controller = controller;
		if (this.controller != null)
			this.controller.onSkip();
		final DownloadGameInfoBean gameInfo = DownloadGameDao.findByUrl(baseGameInfo.gameDownloadUrl);
		// If running is already false here, a stored record is saved and reported through pauseTask
		// before running is reset.
		if (!running && gameInfo != null) {
			pauseTask(gameInfo);
		}
		// Clearing running after the check means a loop that is still running exits on its next
		// pass and reports the pause itself.
		running = false;
	}

	public void restartIfNeeded() {
		if (needRestart) {
			Log.e("DOWNlOADDD_Paused", "mNeedRestart" + baseGameInfo.gameName);
			// Cleared before re-queueing, so a second call does nothing until another failure sets
			// it.
			needRestart = false;
			// Hands the original baseGameInfo, handler and fromInterface to
			// DownloadManager.addDownloadTask.
			DownloadManager.getInst().addDownloadTask(context, handler, fromInterface, baseGameInfo);
		}
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Blocks until the transfer ends, fails or is stopped, and returns false on every path.
	 */
	public boolean startDownload() {
		running = true;
		DownloadGameInfoBean gameInfo = DownloadGameDao.findByUrl(baseGameInfo.gameDownloadUrl);
		if (gameInfo != null) {
			// The stored position is kept only if the record still points at the path computed
			// from the game name; otherwise it restarts at 0, waiting to download.
			if (CommonHelper.getApkPath(LuPingShenQiApplication.getContext(), baseGameInfo.getGameName()).equals(gameInfo.getSavePath()))
				gameInfo.setCurrentPos(gameInfo.getCurrentPos());
			else {
				gameInfo.setCurrentPos(0);
				gameInfo.setState(DownloadManager.TO_DOWNLOAD);
			}
			gameInfo.setFromInterface(fromInterface);
		}

		if (gameInfo == null) {
			gameInfo = new DownloadGameInfoBean();
			gameInfo.setSavePath(CommonHelper.getApkPath(LuPingShenQiApplication.getContext(), baseGameInfo.getGameName()));
			gameInfo.setState(DownloadManager.TO_DOWNLOAD);
			gameInfo.setCurrentPos(0);
			gameInfo.setEndPos(baseGameInfo.getGameSize());
			gameInfo.setGameId(baseGameInfo.getGameId());
			gameInfo.setGameName(baseGameInfo.getGameName());
			gameInfo.setPkgName(baseGameInfo.getPkgName());
			gameInfo.setGameVersionName(baseGameInfo.gameVersionName);
			gameInfo.setVersionCode(baseGameInfo.versionCode);
			gameInfo.setGameDownloadUrl(baseGameInfo.gameDownloadUrl);
			gameInfo.setGameIconUrl(baseGameInfo.gameIconUrl);
			//清除文件
			File newFile = new File(gameInfo.getSavePath());
			// Removing a leftover file makes the resume offset, taken from the file length below,
			// start at 0.
			newFile.delete();
		} else {
			// A finished record is downloaded from scratch: its position is reset and the old
			// file is deleted.
			if (gameInfo.getState() == DownloadManager.DOWNLOADED) {
				gameInfo.setCurrentPos(0);
				gameInfo.setState(DownloadManager.TO_DOWNLOAD);
				//清除文件
				File newFile = new File(gameInfo.getSavePath());
				newFile.delete();
			}
		}
		// Records 1 for Wi-Fi, 2 for another connection and 0 for no network.
		gameInfo.setNetState(CommonHelper.isNetworkAvailable(context) ? (CommonHelper.isWifi(context) ? 1 : 2) : 0);
		gameInfo.setSpeed(0);

		BufferedRandomAccessFile fileOutPut = null;
		InputStream fileInPut = null;
		try {
			File saveFile = new File(gameInfo.getSavePath());
			if (!saveFile.exists())
				saveFile.createNewFile();

			// The resume offset is the real file length, not the stored position; a 3,145,728-byte
			// partial file gives the header bytes=3145728-.
			long startPos = saveFile.length();
			long availableSDSize = StorageUtils.getAvailableSize(context);
			// Free space is compared with the bytes still missing: with gameSize 100 MB and 40 MB
			// on disk, more than 60 MB must be free, otherwise the record becomes
			// DOWNLOAD_MEMORY_OUT.
			if (availableSDSize > baseGameInfo.gameSize - startPos) {
				// Spaces are encoded as %20 so URL accepts names containing them.
				URL url = new URL(gameInfo.gameDownloadUrl.replaceAll(" ", "%20"));
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5 * 1000);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				connection.setRequestProperty("Accept-Language", "zh-CN");
				connection.setRequestProperty("Referer", baseGameInfo.gameDownloadUrl);
				connection.setRequestProperty("Charset", "UTF-8");
				connection.setRequestProperty("Range", "bytes=" + startPos + "-");
				connection.setRequestProperty("Accept-Connection", "identity");
				connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
				connection.setRequestProperty("Connection", "Keep-Alive");

				// On an error status, HttpURLConnection.getInputStream throws, which sends control
				// to the outer catch and marks the download DOWNLOAD_ERROR.
				fileInPut = connection.getInputStream();
				int responseCode = connection.getResponseCode();
				Log.e("TAG", "下载 code : " + responseCode + baseGameInfo.gameName);
				// Only a 302 is followed here; the first stream is closed and openStream repeats
				// the request with the same Range, setting endPos itself.
				if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
					String path = connection.getHeaderField("Location");
					fileInPut.close();
					connection.disconnect();
					fileInPut = openStream(path, startPos, gameInfo);
				} else {
					// A 200 reply ignored the range and sends the whole file, so it is written from 0.
					if (responseCode == HttpURLConnection.HTTP_OK)
						startPos = 0;
					// A 206 reply gives only the remaining length, so the total is the offset plus
					// it; if the server sends no length, the stored total is kept.
					if (connection.getContentLength() != -1)
						gameInfo.setEndPos(startPos + connection.getContentLength());
				}

				// The stored position is overwritten with the offset actually used, so it always
				// matches where writing starts.
				gameInfo.setCurrentPos(startPos);
				gameInfo.setState(DownloadManager.DOWNLOADING);
				// Saving before notifyStarted means listeners see the record already marked
				// DOWNLOADING.
				DownloadGameDao.saveOrUpdateWithSpeed(gameInfo);
				notifyStarted(gameInfo);

				byte[] buffer = new byte[32 * 1024];
				fileOutPut = new BufferedRandomAccessFile(saveFile, "rw");

				// After a 200 reply startPos is 0, so the existing bytes are overwritten from the
				// start.
				fileOutPut.seek(startPos);
				lastSpeedPos = startPos;

				// The loop stops on end of stream, or when a read or write fails and the catch sets
				// running to false.
				while (running) {
					// One timestamp per pass feeds all three throttles below.
					currentTime = System.currentTimeMillis();
					int readlen = 0;
					try {
						readlen = fileInPut.read(buffer, 0, buffer.length);
						if (-1 == readlen)
							break;
						fileOutPut.write(buffer, 0, readlen);
						// The position grows only by bytes actually written, so it tracks the file
						// length.
						gameInfo.setCurrentPos(gameInfo.getCurrentPos() + readlen);
					} catch (Exception e) {
						Log.e("DOWNlOADDD_Paused", "mCatch" + baseGameInfo.gameName + "===" + gameInfo.getCurrentPos());
						running = false;
						needRestart = true;

						e.printStackTrace();
					}

					// Progress is posted at most once per 100 ms, speed is recomputed about once
					// per second and the record is saved about every 10 seconds.
					if (currentTime - lastNotifyTime > 100) {
						notifyProgress(gameInfo);
						lastNotifyTime = currentTime;
					}

					if (currentTime - lastSpeedTime > 1000) {
						// Speed is in bytes per second: 2,000,000 bytes over 1,250 ms gives
						// 2,000,000 × 1000 / 1250 = 1,600,000.
						long curSpeed = ((gameInfo.getCurrentPos() - lastSpeedPos) * 1000) / (currentTime - lastSpeedTime);
						if (curSpeed < 0)
							curSpeed = 0;
						gameInfo.setSpeed(curSpeed);

						lastSpeedPos = gameInfo.getCurrentPos();
						lastSpeedTime = currentTime;
					}

					if (currentTime - lastSaveTime > 10000) {
						DownloadGameDao.updateProgress(gameInfo);
						lastSaveTime = currentTime;
					}
				}

				// Leaving the loop through the catch stores the paused state and runs pauseTask;
				// leaving it at end of stream marks the record downloaded and reports it finished.
				if (!running) {
					// The progress is saved before the state changes; pauseTask then stores
					// DOWNLOAD_PAUSE through updateState.
					DownloadGameDao.updateProgress(gameInfo);
					gameInfo.setState(DownloadManager.DOWNLOAD_PAUSE);
					pauseTask(gameInfo);
				} else {
					gameInfo.setState(DownloadManager.DOWNLOADED);
					DownloadGameDao.saveOrUpdateWithSpeed(gameInfo);
					notifyFinished(gameInfo);
				}

				// On this path the streams are closed here; if anything earlier throws, the outer
				// catch closes them instead.
				fileOutPut.close();
				fileInPut.close();

				// When no package name is known, it is read from the saved file and stored; this
				// also runs after a pause, on the partial file.
				if (TextUtils.isEmpty(gameInfo.getPkgName())) {
					String gamePkgName = CommonHelper.getPkgByPath(context, gameInfo.getSavePath());
					if (!TextUtils.isEmpty(gamePkgName)) {
						gameInfo.setPkgName(gamePkgName);
						DownloadGameDao.saveOrUpdateWithSpeed(gameInfo);
					}
				}

				return false;
			} else {
				gameInfo.setState(DownloadManager.DOWNLOAD_MEMORY_OUT);
				DownloadGameDao.saveOrUpdateWithSpeed(gameInfo);
				notifyError(gameInfo, "空间不足");
			}
		} catch (Exception e) {
			// Any exception from file creation, connecting, a redirect or the header reads ends
			// here; needRestart stays unchanged, so restartIfNeeded does not re-queue such
			// failures.
			Log.e("DOWNlOADDD_Paused", "DOWNLOAD_ERROR" + baseGameInfo.gameName);
			gameInfo.setState(DownloadManager.DOWNLOAD_ERROR);
			DownloadGameDao.saveOrUpdateWithSpeed(gameInfo);
			notifyError(gameInfo, "下载错误");

			try {
				if (fileOutPut != null)
					fileOutPut.close();
				if (fileInPut != null)
					fileInPut.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 302重定向
	 */
	private InputStream openStream(String path, long startPos, DownloadGameInfoBean gameInfo) throws IOException {
		HttpURLConnection conn = null;
		InputStream gameInputStream = null;
		try {
			URL url = new URL(path.replaceAll(" ", "%20"));
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			conn.setRequestProperty("Accept-Language", "zh-CN");
			conn.setRequestProperty("Referer", baseGameInfo.gameDownloadUrl);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Accept-Connection", "identity");
			conn.setRequestProperty("Range", "bytes=" + startPos + "-");
			conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			conn.setRequestProperty("Connection", "Keep-Alive");

			//得到输入流
			if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				String location = conn.getHeaderField("Location");
				conn.disconnect();
				return openStream(location, startPos, gameInfo);
			} else {
				if (conn.getContentLength() != -1)
					gameInfo.setEndPos(startPos + conn.getContentLength());
				gameInputStream = conn.getInputStream();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A failed redirect fails the download like a failed first request.
			throw e;
		}
		return gameInputStream;
	}

	/**
	 * Reports progress through listener.notifyProgress.
	 */
	private void notifyProgress(final DownloadGameInfoBean bean) {
		if (listener != null) {
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.notifyProgress(bean);
					}
				});
			} else
				listener.notifyProgress(bean);
		}
	}

	/**
	 * Reports the start of a download through listener.notifyStarted.
	 */
	private void notifyStarted(final DownloadGameInfoBean bean) {
		if (listener != null) {
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.notifyStarted(bean);
					}
				});
			} else
				listener.notifyStarted(bean);
		}
	}

	private void notifyPaused(final DownloadGameInfoBean bean) {
		if (listener != null) {
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.notifyPaused(bean);
					}
				});
			} else
				listener.notifyPaused(bean);
		}
	}

	/**
	 * The message is captured as final so the posted runnable can pass it on later.
	 */
	private void notifyError(final DownloadGameInfoBean bean, final String message) {
		if (listener != null) {
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.notifyError(bean, message);
					}
				});
			} else
				listener.notifyError(bean, message);
		}
	}

	private void notifyFinished(final DownloadGameInfoBean bean) {
		if (listener != null) {
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.notifyFinished(bean);
					}
				});
			} else
				listener.notifyFinished(bean);
		}
	}

	/**
	 * Creates the stored record, deleting any leftover file, or refreshes an existing one from
	 * baseGameInfo, always waiting to download, then reports its progress.
	 */
	private void prepareGameInfo() {
		// The record is found by download URL, the same key startDownload and attachControl use.
		DownloadGameInfoBean gameInfo = DownloadGameDao.findByUrl(baseGameInfo.gameDownloadUrl);
		if (gameInfo == null) {
			gameInfo = new DownloadGameInfoBean();
			gameInfo.setSavePath(CommonHelper.getApkPath(LuPingShenQiApplication.getContext(), baseGameInfo.getGameName()));
			gameInfo.setState(DownloadManager.TO_DOWNLOAD);
			gameInfo.setCurrentPos(0);
			gameInfo.setEndPos(baseGameInfo.getGameSize());
			gameInfo.setGameId(baseGameInfo.getGameId());
			gameInfo.setGameName(baseGameInfo.getGameName());
			gameInfo.setPkgName(baseGameInfo.getPkgName());
			gameInfo.setGameVersionName(baseGameInfo.gameVersionName);
			gameInfo.setVersionCode(baseGameInfo.versionCode);
			gameInfo.setGameDownloadUrl(baseGameInfo.gameDownloadUrl);
			gameInfo.setGameIconUrl(baseGameInfo.gameIconUrl);
			// fromInterface is stored here only for a new record; for an existing one
			// startDownload sets it later.
			gameInfo.setFromInterface(fromInterface);
			//删除残留文件
			File newFile = new File(gameInfo.getSavePath());
			// A file left without a stored record would otherwise become the resume offset in
			// startDownload.
			newFile.delete();
			DownloadGameDao.saveOrUpdate(gameInfo);
		} else {
			String savePath = CommonHelper.getApkPath(LuPingShenQiApplication.getContext(), baseGameInfo.getGameName());
			// A record whose saved path differs from the one computed from the game name restarts
			// at position 0.
			if (savePath.equals(gameInfo.getSavePath())) {
				gameInfo.setCurrentPos(gameInfo.getCurrentPos());
			} else {
				gameInfo.setCurrentPos(0);
			}
			// The path is refreshed to the computed one, so later lookups compare against it.
			gameInfo.setSavePath(savePath);
			gameInfo.setState(DownloadManager.TO_DOWNLOAD);
			gameInfo.setEndPos(baseGameInfo.getGameSize());
			gameInfo.setGameId(baseGameInfo.getGameId());
			gameInfo.setGameName(baseGameInfo.getGameName());
			gameInfo.setPkgName(baseGameInfo.getPkgName());
			gameInfo.setGameVersionName(baseGameInfo.gameVersionName);
			gameInfo.setVersionCode(baseGameInfo.versionCode);
			gameInfo.setGameIconUrl(baseGameInfo.gameIconUrl);
			DownloadGameDao.saveOrUpdateWithSpeed(gameInfo);
		}
		// Reporting here lets listeners show the game as waiting as soon as the task is built.
		notifyProgress(gameInfo);
	}
}
