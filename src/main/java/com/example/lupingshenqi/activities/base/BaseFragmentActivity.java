/*
 * Base for fragment-hosting activities. onCreate creates the weak-reference handler and calls
 * initConfig, then gets the support FragmentManager. Next come addFragments, setContentView,
 * initViews and the window background, then loadData; there is no initData step. Subclasses rely
 * on this order because their setContentView builds adapters from fragmentManager and the added
 * fragments. Pause and resume report to MobclickAgent and Glide, and onDestroy drops messages,
 * unregisters from the observer hub, clears views and frees Glide caches.
 */
package com.example.lupingshenqi.activities.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.example.lupingshenqi.R;
import com.example.lupingshenqi.observer.ActivityObserverHub;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * FragmentActivity基类
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	// 主线程Handler，收到的消息交给handleMessage处理
	protected ActivityHandler handler;

	// fragment管理器
	protected FragmentManager fragmentManager;

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Created before any subclass hook, so initConfig and later steps can already post to it.
		this.handler = new ActivityHandler(this);
		initConfig();
		// Must be set before addFragments and setContentView, since pager subclasses pass it to
		// their adapter there.
		this.fragmentManager = getSupportFragmentManager();
		addFragments();
		// Unlike BaseActivity, the id is passed on without a check.
		setContentView(getLayoutRes());
		initViews();
		getWindow().setBackgroundDrawable(
				this.getResources().getDrawable(R.drawable.main_titile_color_bg));
		this.loadData();
	}

	/**
	 * 初始化一些配置参数
	 */
	public void initConfig() {
	}

	/**
	 * 添加Fragment
	 */
	public void addFragments() {
	}

	public abstract int getLayoutRes();

	/**
	 * 初始化其它控件
	 */
	public void initViews() {

	}

	/**
	 * 加载数据
	 */
	public void loadData() {

	}

	/**
	 * 消息处理函数
	 */
	public void handleMessage(Message msg) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears queued callbacks and messages so nothing reaches handleMessage after destruction.
		if (this.handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		ActivityObserverHub.getInstance().unregister(this);
		clearViews();
		// Set to null only after clearViews, because clearViews reads fragmentManager by
		// reflection.
		this.fragmentManager = null;
		new Thread() {
			// Disk cache work goes to a background thread as Glide requires, while the memory
			// clear stays on the main thread.
			@Override
			public void run() {
				Glide.get(BaseFragmentActivity.this).clearDiskCache();
			}
		}.start();
		Glide.get(this).clearMemory();
		System.gc();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		String page = setPageName();
		if (!TextUtils.isEmpty(page)) {
			MobclickAgent.onPageEnd(page);
		}
		MobclickAgent.onPause(this);
		Glide.with(this).pauseRequests();
	}

	@Override
	protected void onResume() {
		super.onResume();
		String page = setPageName();
		if (!TextUtils.isEmpty(page)) {
			MobclickAgent.onPageStart(page);
		}
		MobclickAgent.onResume(this);
		Glide.with(this).resumeRequests();
	}

	/**
	 * 友盟页面统计
	 * 
	 * @return 页面名称，为空时不统计页面
	 */
	public abstract String setPageName();

	/**
	 * 清空View
	 */
	protected void clearViews() {
		// Subclass overrides release their own views first and then call this, so the content
		// frame is emptied last.
		ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
		if (rootView != null) {
			rootView.removeAllViews();
		}
		// Reads the field mAdded declared on the manager's runtime class and calls clear() on it.
		// Any failure, such as the field not being declared on that exact class, is swallowed and
		// the manager is left as it was.
		try {
			Field field = fragmentManager.getClass().getDeclaredField("mAdded");
			field.setAccessible(true);
			// 取出当前FragmentManager中的mAdded列表
			Object added = field.get(fragmentManager);
			if (added != null) {
				// 得到mAdded的class对象
				Class<?> addedClass = added.getClass();
				Method clearMethod = addedClass.getMethod("clear");
				// 清空掉
				clearMethod.invoke(added);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 关闭Activity
	 */
	protected void finishActivity() {
		finish();
	}

	/**
	 * Holds the activity weakly, so pending messages neither keep it alive nor reach it after it
	 * is collected.
	 */
	public static class ActivityHandler extends Handler {

		/**
		 * 句柄指向的窗口
		 */
		private WeakReference<BaseFragmentActivity> activityRef;

		public ActivityHandler(BaseFragmentActivity activity) {
			activityRef = new WeakReference<BaseFragmentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (activityRef == null || activityRef.get() == null) {
				return;
			}
			activityRef.get().handleMessage(msg);
		}
	}
}
