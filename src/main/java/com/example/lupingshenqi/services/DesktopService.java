/*
 * Runs the recording tools as a started service. onCreate registers a receiver for
 * close-system-dialogs broadcasts, starts a tools thread, marks the service as running, prepares
 * helper files with root, and then creates the main-thread handler. Each start reads the saved
 * open type, creates a floating-window or notice tool, and moves the service to the foreground
 * with the notification it gets back. Messages sent to serviceHandler reach the current tool
 * through onToolsMessage. onDestroy closes the tool, clears the running flag and quits the tools
 * thread from inside that thread.
 */
package com.example.lupingshenqi.services;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.receivers.HomeButtonPressReceiver;
import com.example.lupingshenqi.root.RootChecker;
import com.example.lupingshenqi.tools.ToolsBase;
import com.example.lupingshenqi.tools.floatviews.FWMain;
import com.example.lupingshenqi.tools.notice.NoticeMain;
import com.example.lupingshenqi.utils.ActivityDataUtils;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.FileUtils;
import com.example.lupingshenqi.utils.HandlerUtils;
import com.example.lupingshenqi.utils.ToastUtils;
import com.example.lupingshenqi.utils.notification.RecordNotifier;

import java.io.File;
import java.lang.ref.WeakReference;

public class DesktopService extends BaseService {

	private HandlerThread toolsThread ;
	private Handler serviceHandler, toolsHandler ;
	private ToolsBase tools;
	private HomeButtonPressReceiver homeReceiver;

	private void registerHomeReceiver() {

		this.homeReceiver = new HomeButtonPressReceiver();
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		this.registerReceiver(this.homeReceiver, homeFilter);
	}

	private void unregisterHomeReceiver() {

		if (null != this.homeReceiver) {
			this.unregisterReceiver(this.homeReceiver);
			this.homeReceiver = null;
		}
	}

	/**
	 * The NoticeMain tool and its toast are created only on the first call. Every call returns
	 * whatever updateFlag builds from the intent, and onStart skips startForeground when that is
	 * null.
	 */
	private Notification startNoticeTools(Intent intent) {


		if(tools == null) {
			tools = new NoticeMain(this, serviceHandler);
			ToastUtils.show(this, R.string.toast_notice_open_tools);
		}
		return tools.updateFlag(intent);
	}

	private void initToolsThread() {
		this.toolsThread = new HandlerThread("lupingshenqi_desktop"); //$NON-NLS-1$
		this.toolsThread.start();
		Looper toolsLooper = this.toolsThread.getLooper();
		// This handler is built with the looper constructor, so it holds no service reference and
		// its handleMessage forwards nothing. It serves to run posted Runnables on the tools
		// thread, such as the shutdown in onDestroy.
		this.toolsHandler = new ServiceHandler(toolsLooper);
	}

	private void prepareFiles(Context ctx) {
		String speedmanPath = ctx.getFilesDir().getPath() + "/speedman"; //$NON-NLS-1$
		String swappPath = ctx.getFilesDir().getPath() + "/vexec"; //$NON-NLS-1$
		String resourcePath = "";

		// Extraction runs only while the persisted flag is unset and sets it at the end, so later
		// creations skip it. resourcePath therefore stays empty on those runs, and its chmod below
		// happens only on the first run.
		boolean isPrepared = ActivityDataUtils.isParseFile(ctx);
		if (!isPrepared) {
			ctx.getFilesDir().mkdirs();
			FileUtils.extractAsset(ctx, "speedman", ctx.getFilesDir().getPath()); //$NON-NLS-1$
			FileUtils.applyPermissions(ctx, Build.VERSION.SDK_INT, swappPath);

			String resourceName = CommonHelper.getRsName(ctx);
			if (!TextUtils.isEmpty(resourceName)) {
				File resourceFile = new File(ctx.getFilesDir(), resourceName);

				if (!resourceFile.exists()) { 
					FileUtils.extractAsset(ctx, resourceName, ctx.getFilesDir().getPath());
				}

				resourcePath = resourceFile.getAbsolutePath();
			}

			ActivityDataUtils.setParseFile(ctx);
		}

		// Root is requested only when it is not already available. It is then checked again, so
		// the chmod commands run only once root has been granted.
		if (!RootChecker.getInstance().isRootAvailable()) {
			RootChecker.getInstance().requestRoot();
		}

		if (RootChecker.getInstance().isRootAvailable()) {
			// The native library is reached through the files directory's parent, next to it in
			// the app data directory.
			String swappNativePath = ctx.getFilesDir().getPath() + "/../lib/libswap.so"; //$NON-NLS-1$
			RootChecker.getInstance().execCommand("chmod 755 " + ctx.getFilesDir().getPath());
			RootChecker.getInstance().execCommand("chmod 755 " + speedmanPath); 
			RootChecker.getInstance().execCommand("chmod 755 " + swappNativePath); 
			RootChecker.getInstance().execCommand("chmod 755 " + swappPath); 

			if (!TextUtils.isEmpty(resourcePath)) {
				RootChecker.getInstance().execCommand("chmod 755 " + resourcePath); 
			}
		}
	}

	public void onToolsMessage(Message msg) {
		Log.i("TAG","handleMessage");
		if(this.tools != null) {
			this.tools.handleMessage(msg);
		}
	}

	private Notification createToolsNotification() {
		return RecordNotifier.buildRunningNotification(this);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.registerHomeReceiver();

		this.initToolsThread();

		CommonHelper.mServiceRunning = true;

		prepareFiles(this);

		// Created after prepareFiles, on the thread running onCreate. Because the no-looper
		// constructor binds it to that thread's looper, tool messages are handled there.
		this.serviceHandler = new ServiceHandler(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterHomeReceiver();

		CommonHelper.mServiceRunning = false;

		// The tool is closed before serviceHandler is cleared, so closeTools still runs while the
		// handler exists.
		if(this.tools != null) {
			this.tools.closeTools();
		}
		this.tools = null;

		HandlerUtils.clearCallbacks(this.serviceHandler);
		this.serviceHandler = null;
		// The quit is posted to the tools thread rather than called directly, so work already
		// queued there runs before the looper stops.
		HandlerUtils.post(this.toolsHandler, new Runnable() {
			@Override
			public void run() {
				if (DesktopService.this.toolsThread != null) {
					DesktopService.this.toolsThread.quit();
				}

				HandlerUtils.clearCallbacks(DesktopService.this.toolsHandler);
				DesktopService.this.toolsHandler = null;
			}
		});
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Notification notification = null;

		Log.i("TAG","onStart");

		if (null != intent) {

			switch (ActivityDataUtils.getToolsOpenType(this)) {
				// The floating type creates FWMain and posts a notification only the first time.
				// Later starts post nothing.
				case ActivityDataUtils.TOOLS_OPEN_TYPE_FLOATING: {
					if (this.tools == null) {
						this.tools = new FWMain(this, this.serviceHandler);

						notification = createToolsNotification();
					}
					break;
				}
				case ActivityDataUtils.TOOLS_OPEN_TYPE_NOTICE: {
					notification = startNoticeTools(intent);
					break;
				}
			default:
				break;
			}

		}

		if (null != notification) {
			// Plain assignment replaces any flags the tool set with ongoing, no-clear and
			// foreground-service.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

			// Every tool type uses notification id 1, so a later startForeground replaces the
			// earlier notification.
			this.startForeground(1, notification);
		}
	}

	private static class ServiceHandler extends Handler {

		private WeakReference<DesktopService> service;

		public ServiceHandler(Looper looper) {
			super(looper);
		}

		public ServiceHandler(DesktopService service) {
			this.service = new WeakReference<DesktopService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A null reference means the looper constructor was used. A cleared weak reference
			// means the service has been collected. In both cases the message is dropped.
			DesktopService curService = null == this.service ? null : this.service.get();

			if (null != curService) {
				curService.onToolsMessage(msg);
			}
		}
	}
}
