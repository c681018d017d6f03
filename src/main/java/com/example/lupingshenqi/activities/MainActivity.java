/*
 * Main pager screen with a single tool page, which also shows app update prompts. It registers as
 * an update listener while its views exist, and on start replays any update message cached in
 * preferences under update_msg. onUpdate shows an update dialog and clears that cache; the
 * dialog's button downloads the APK bytes, writes them to a file on a background thread and posts
 * the install step back through handler. Back needs two presses within 1500 ms to leave.
 */
package com.example.lupingshenqi.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.activities.base.BaseFragPagerActivity;
import com.example.lupingshenqi.dialog.UpdateDialog;
import com.example.lupingshenqi.fragments.tool.ToolsFragment;
import com.example.lupingshenqi.jpush.JPushMessage;
import com.example.lupingshenqi.network.HttpHelper;
import com.example.lupingshenqi.observer.UpdateObserver;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.PreferenceHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 描述：主页面
 **/
public class MainActivity extends BaseFragPagerActivity implements View.OnClickListener, UpdateObserver.UpdateListener {

    /**
     * Tab positions; addFragments adds only ToolsFragment, so only position 0 is backed by a page.
     */
    public static int TAB_TOOL = 0;
    public static int TAB_HOT = 1;
    public static int TAB_DISCOUNT = 2;
    /**
     * Holds the dialog from the latest onUpdate; each new update replaces this reference.
     */
    UpdateDialog updateDialog;
    /**
     * 上一次按返回键的时间
     */
    private long lastBackPressTime;
    //SP操作对象
    private PreferenceHelper prefs;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        super.initViews();
        // prefs must exist before the cache check below and before onUpdate, which writes to it.
        prefs = new PreferenceHelper();
        hideActionBarView();
        selectPage(TAB_TOOL);
        // Unregistered in clearViews, so updates reach this activity only while its views exist.
        UpdateObserver.getInstance().registerUpdateObserver(this);

        // An empty string means no pending update; a cached value is parsed as JSON, and a parse
        // error is caught and printed so startup goes on.
        if (!TextUtils.isEmpty(prefs.getString("update_msg", ""))) {
            //进入应用时 取出缓存的更新数据 然后弹框
            try {
                onUpdate(new JPushMessage.UpdateMessage(new JSONObject(prefs.getString("update_msg", ""))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View view) {
    }

    @Override
    public void addFragments() {
        super.addFragments();
        fragments.add(new ToolsFragment());
    }

    @Override
    protected void clearViews() {
        super.clearViews();
        UpdateObserver.getInstance().unregisterUpdateObserver(this);
    }

    @Override
    public String setPageName() {
        return "MainActivity";
    }

    @Override
    public void setSelected(boolean isSelected, int position) {
        // Data loads and the pager moves only when a page is selected, not when it is deselected.
        if (isSelected) {
            fragments.get(position).lazyLoadData();
            viewPager.setCurrentItem(position);
        }
        if (position == TAB_TOOL) {

        } else if (position == TAB_HOT) {
        }
    }

    /**
     * 有更新时弹出更新对话框
     */
    @Override
    public void onUpdate(final JPushMessage.UpdateMessage updateMessage) {
        updateDialog = new UpdateDialog(this, updateMessage.versionName, updateMessage.apkSize, updateMessage.releaseDate, updateMessage.des, new UpdateDialog.ButtonCallback() {
            @Override
            public void onClick() {
                downloadUpdate(updateMessage.url);
            }
        });
        updateDialog.show();
        // Clearing the cache after showing keeps the next initViews from showing this same message
        // again.
        prefs.putString("update_msg", "");
    }

    @Override
    public void onBackPressed() {
        long nowTime = System.currentTimeMillis();
        // Example: lastBackPressTime starts at 0, so the first press always just toasts; a press
        // at 10000 ms stores the time, one at 11000 (1000 ms later) exits, one at 12000 would
        // start the window over.
        if (nowTime - lastBackPressTime > 1500) {
            lastBackPressTime = nowTime;
            Toast.makeText(this, R.string.exit_one_more_time, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    private void downloadUpdate(String url) {
        Toast.makeText(this, "后台开始下载更新...", Toast.LENGTH_SHORT).show();
        // The whole APK body arrives as one byte array; a failure only toasts, and only if the
        // activity is not finishing.
        HttpHelper.get2(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] headers, byte[] response, Throwable arg2) {
                if (MainActivity.this == null || MainActivity.this.isFinishing()) {
                    return;
                }
                Toast.makeText(MainActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int arg0, Header[] headers, final byte[] response) {
                if (MainActivity.this == null || MainActivity.this.isFinishing()) {
                    return;
                }
                try {
                    // A null body ends quietly, with no toast.
                    if (null == response) {
                        return;
                    }

                    // File writing runs on its own thread, and both outcomes are posted through
                    // handler for the toast and install steps.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // The file name comes from the current time in milliseconds, so each
                            // download gets its own path.
                            final String apkPath = CommonHelper.getApkPath(MainActivity.this, String.valueOf(System.currentTimeMillis()));
                            boolean success = CommonHelper.writeFile(apkPath, response);
                            if (success) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(MainActivity.this, "请安装更新", Toast.LENGTH_SHORT).show();
                                        CommonHelper.installApk(MainActivity.this, apkPath);
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(MainActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
