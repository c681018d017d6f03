/*
 * Base for the app's plain activities. onCreate sets a translucent status bar on API 19 and up,
 * then creates a message handler that holds the activity weakly. It inflates the subclass layout
 * and then calls initViews, sets the window background, and runs initData and loadData, in that
 * order. Pause and resume report the session, and the page when one is named, to MobclickAgent,
 * and they pause or resume Glide requests. onDestroy unregisters from ActivityObserverHub, tears
 * down the content and loading dialog, drops queued messages and clears Glide caches. At most one
 * loading dialog exists at a time.
 */
package com.example.lupingshenqi.activities.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.example.lupingshenqi.R;
import com.example.lupingshenqi.dialog.LoadingDialog;
import com.example.lupingshenqi.observer.ActivityObserverHub;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * Activity基类
 *
 */
public abstract class BaseActivity extends Activity {

    /**
     * Created in onCreate and set to null in onDestroy, so code that posts to it late must check
     * for null first.
     */
    public ActivityHandler mHandler;
    private LoadingDialog loadingDialog;
    /**初始化view*/
    protected abstract void initViews();

    /**
     * 布局文件
     *
     * @return 布局文件
     */
    protected abstract int getLayoutRes();
    /**
     * Default for messages delivered through ActivityHandler; its return value is ignored by the
     * handler.
     */
    protected boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Dismisses the dialog before emptying the content frame. Subclasses override this to drop
     * their own views first and then call super.
     */
    protected void clearContentView() {
        closeDlgLoading();
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        if (rootView != null) {
            rootView.removeAllViews();
        }
    }

    /**
     * 关闭加载
     */
    public void closeDlgLoading() {
        // Nulling the field lets the next showDlgLoading create a fresh dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void finishActivity() {
        finish();
    }

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    /**
     * 加载数据
     */
    protected void loadData() {
    }

    /**
     * dialog被打开后回调
     */
    protected void onDialogShown() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        this.mHandler = new ActivityHandler(this);
        int resId = getLayoutRes();
        // A result of 0 or below skips setContentView, so initViews then runs with no layout set.
        if (resId > 0) {
            setContentView(resId);
        }
        initViews();
        // Runs after initViews, so it replaces any window background that initViews set.
        getWindow().setBackgroundDrawable(
                this.getResources().getDrawable(R.drawable.main_titile_color_bg));
        this.initData();
        this.loadData();
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and before the views are cleared.
        ActivityObserverHub.getInstance().unregister(this);
        this.clearContentView();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Glide requires clearDiskCache to run off the main thread, while clearMemory on the next
        // line must run on it.
        new Thread() {
            @Override
            public void run() {
                Glide.get(BaseActivity.this).clearDiskCache();
            }
        }.start();
        Glide.get(this).clearMemory();
        System.gc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called on every pause and resume. An empty or null name skips page tracking, but session
        // tracking below still happens.
        String page = setPagerName();
        if (!TextUtils.isEmpty(page)) {
            MobclickAgent.onPageEnd(page);
        }
        MobclickAgent.onPause(this);
        Glide.with(this).pauseRequests();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String page = setPagerName();
        if (!TextUtils.isEmpty(page)) {
            MobclickAgent.onPageStart(page);
        }
        MobclickAgent.onResume(this);
        Glide.with(this).resumeRequests();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Glide.with(this).onStop();
    }

    public abstract String setPagerName();

    /**
     * 显示加载Dialog
     *
     * @param dialogText 提示文字
     *
     */
    public void showDlgLoading(String dialogText) {
        // While a dialog is showing, later calls are ignored, even with different text, and
        // onDialogShown fires once per dialog created.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this, dialogText);
            loadingDialog.show();
            onDialogShown();
        }
    }

    /**
     * Static, with only a weak reference, so queued messages do not keep a finished activity in
     * memory. Once the activity is collected, messages are dropped.
     */
    public static class ActivityHandler extends Handler {

        /**
         * 句柄指向的窗口
         */
        private WeakReference<BaseActivity> activityRef;

        public ActivityHandler(BaseActivity activity) {
            activityRef = new WeakReference<BaseActivity>(activity);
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
