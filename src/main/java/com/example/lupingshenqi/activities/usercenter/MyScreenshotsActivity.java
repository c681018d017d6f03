/*
 * Lists the files in the app's storage folder as screenshot entries, newest first, and lets the
 * user open or delete them. initViews finds the views and adds a banner ad, initData resolves the
 * folder path and shows it, and loadData scans that folder on a background thread. The scan sorts
 * the entries and then posts back through the shared handler, which either attaches the adapter or
 * shows a no-data message. delete2 and open are the adapter's callbacks for row actions.
 * clearContentView nulls the shared fields, and the background work checks each one for null
 * because it may still be running at teardown.
 */
package com.example.lupingshenqi.activities.usercenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.adapter.ScreenshotsAdapter;
import com.example.lupingshenqi.activities.base.BaseLoadingActivity;
import com.example.lupingshenqi.ad.AdUtils;
import com.example.lupingshenqi.bean.UserScreenshotsBean;
import com.example.lupingshenqi.dialog.ScreenshotDialog;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.widget.LoadingLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyScreenshotsActivity extends BaseLoadingActivity implements ScreenshotsAdapter.ScreenshotActionListener {

    /**
     * Created while the activity is constructed, so posts land on that thread's looper; loadData's
     * worker uses it to hand results back to the UI thread.
     */
    private Handler handler = new Handler();
    private ListView listView;

    /**
     * Shared by the worker thread and the UI thread; the adapter is given this same list object,
     * so a removal in delete2 shows once notifyDataSetChanged runs.
     */
    private List<UserScreenshotsBean> screenshots = new ArrayList<>();

    private LinearLayout adLayout;
    private String storePath;

    /**
     * Pending posts are removed before the handler is nulled, so a queued result cannot reach
     * views that are being released; the worker's null checks then skip any later post.
     */
    @Override
    protected void clearContentView() {
        super.clearContentView();
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        noticeTitle = null;

        if(listView != null){
            listView.setAdapter(null);
            listView = null;
        }

        if(screenshots != null){
            screenshots.clear();
            screenshots = null;
        }
        storePath = null;

        if(adapter != null){
            adapter.release();
            adapter = null;
        }
    }

    @Override
    public int getLoadingContainerId() {
        return R.id.activity_my_screenshots_content;
    }

    @Override
    protected void onTitleBarReady() {
        setTitle(R.string.text_user_screenshots);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_my_screenshots;
    }

    /**
     * Shows the storage folder path that initData fills in.
     */
    private TextView noticeTitle;

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.activity_my_screenshots_listview);
        adLayout = (LinearLayout) findViewById(R.id.activity_my_screen_short_ad);
        noticeTitle = (TextView) findViewById(R.id.layout_notice_title);

        //广告
        AdUtils.addBannerAd(this,AdUtils.SCREEN_SHORT_AD_ID,adLayout);
    }

    @Override
    protected void initData() {
        // The same path is what loadData scans, so what the user is told and what is listed always
        // match.
        storePath = CommonHelper.getAdaptivePath(this, "", false);
        noticeTitle.setText(getString(R.string.text_store_path,storePath));
    }

    private ScreenshotsAdapter adapter;

    @Override
    public void loadData() {
        // Hidden until the scan finishes, so the list never shows old rows while the loading state
        // is up.
        listView.setVisibility(View.INVISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // storePath is set in initData, so this relies on initData having run before
                // loadData.
                File file = new File(storePath);
                // listFiles returns null when the path is not a readable directory; then nothing
                // is added and the no-data message appears.
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        // Names starting with a dot, such as hidden files, are left out of the
                        // list.
                        if (!f.getName().startsWith(".")) {
                            UserScreenshotsBean u = new UserScreenshotsBean();
                            u.fileName = f.getName();
                            u.size = f.length();
                            u.filePath = f.getAbsolutePath();
                            u.selected = false;
                            u.lastModified = f.lastModified();
                            // The check covers clearContentView having nulled the list while this
                            // thread was still running.
                            if(screenshots != null)
                                screenshots.add(u);
                        }
                    }
                }
                //排序
                if(screenshots != null)
                Collections.sort(screenshots, new Comparator() {
                    @Override
                    public int compare(Object o, Object o1) {
                        UserScreenshotsBean u1 = (UserScreenshotsBean) o;
                        UserScreenshotsBean u2 = (UserScreenshotsBean) o1;
                        if(u2.lastModified > u1.lastModified){
                            return 1;
                        }else if(u2.lastModified == u1.lastModified){
                            return 0;
                        }else {
                            return -1;
                        }
                    }
                });

                // A null handler means clearContentView already ran, so no UI update is posted.
                if(handler != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or released list shows the no-data message and keeps the list
                        // hidden instead of attaching an empty adapter.
                        if (screenshots != null && screenshots.size() > 0) {
                            // The activity passes itself as the listener, so row taps reach open
                            // and delete2.
                            adapter = new ScreenshotsAdapter(MyScreenshotsActivity.this,
                                    screenshots, MyScreenshotsActivity.this);
                            if(listView != null){
                                listView.setAdapter(adapter);
                                listView.setVisibility(View.VISIBLE);
                            }
                            hideLoading();
                        } else {
                            showLoadingState(getString(R.string.nodata_screenshots), LoadingLayout.STATE_MESSAGE);
                            if(listView != null)
                            listView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 删除截图
     *
     * @param bean
     */
    @Override
    public void delete2(UserScreenshotsBean bean) {
        // An entry whose file could not be removed stays in the list.
        File f = new File(bean.filePath);
        // A file that was already missing also counts as deleted, so its stale entry is dropped
        // from the list.
        if (!f.delete() && f.exists()) {
            return;
        }
        if (screenshots != null)
            screenshots.remove(bean);
        //更新
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Removing the last entry switches the screen to the no-data message.
        if (screenshots == null || screenshots.isEmpty()) {
            showLoadingState(getString(R.string.nodata_screenshots), LoadingLayout.STATE_MESSAGE);
        }
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open row menu when closeMenu reports one; only otherwise
        // does the activity leave.
        if (adapter != null && adapter.closeMenu())
            return;
        super.onBackPressed();
    }

    @Override
    public void open(UserScreenshotsBean bean) {
        //打开截图
        Bitmap bitmap = BitmapFactory.decodeFile(bean.filePath);
        ScreenshotDialog d = new ScreenshotDialog(this, bean.filePath,bitmap);
        d.show();
    }

    @Override
    public String setPagerName() {
        return "我的截图界面";
    }
}
