/*
 * Hosts a two-page pager for active and finished downloads, with a clickable text tab above each
 * page. addFragments creates the fragments in a fixed order so pager positions match
 * TAB_DOWNLOADING (0) and TAB_DOWNLOADED (1). initViews binds the tabs, opens the tab named in the
 * intent, then registers as listener on both fragments, whose count callbacks rewrite the tab
 * labels. setSelected updates a tab's look and, on selection, loads that page's data and moves the
 * pager. A new intent to a running instance reselects the requested tab.
 */
package com.example.lupingshenqi.activities;

import android.content.Intent;
import android.view.View;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.activities.base.BaseFragPagerActivity;
import com.example.lupingshenqi.fragments.DownloadedFragment;
import com.example.lupingshenqi.fragments.DownloadingFragment;
import com.example.lupingshenqi.views.CustomTextView;

/**
 * 描述：下载管理的界面
 **/
public class DownloadManagerActivity extends BaseFragPagerActivity implements View.OnClickListener, DownloadedFragment.DownloadedListener, DownloadingFragment.DownloadingChangeListener {

    /**
     * Intent extra with the tab index to open, read in initViews and onNewIntent; when absent it
     * defaults to TAB_DOWNLOADING.
     */
    public static final String CURRENT_TAB = "current_tab";
    /**
     * These values are pager positions and must match the order fragments are added in
     * addFragments.
     */
    public static final int TAB_DOWNLOADED = 1;//已下载
    public static final int TAB_DOWNLOADING = 0;//下载中

    private DownloadingFragment downloadingFragment;
    private DownloadedFragment downloadedFragment;
    private CustomTextView downloadingTab;
    private CustomTextView downloadedTab;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_download_manager;
    }

    @Override
    protected void onTitleBarReady() {
        setTitle("下载管理");
        super.onTitleBarReady();
    }

    @Override
    protected void clearViews() {
        // Listeners and tab references are dropped here, which is why the count callbacks check
        // the tabs for null.
        super.clearViews();
        if (downloadingTab != null) {
            downloadingTab.setOnClickListener(null);
            downloadingTab = null;
        }
        if (downloadedTab != null) {
            downloadedTab.setOnClickListener(null);
            downloadedTab = null;
        }

    }

    @Override
    public void initViews() {
        super.initViews();
        downloadingTab = (CustomTextView) findViewById(R.id.tab_downloading_text);
        downloadedTab = (CustomTextView) findViewById(R.id.tab_downloaded_text);
        downloadingTab.setOnClickListener(this);
        downloadedTab.setOnClickListener(this);
        // downloadingFragment and downloadedFragment must already exist from addFragments, or the
        // listener calls below fail.
        selectPage(getIntent().getIntExtra(CURRENT_TAB, TAB_DOWNLOADING));

        downloadingFragment.setDownloadingChangeListener(this);
        downloadedFragment.setDownloadedListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_downloading_text:
                selectPage(TAB_DOWNLOADING);
                break;
            case R.id.tab_downloaded_text:
                selectPage(TAB_DOWNLOADED);
                break;
        }
    }

    @Override
    public void addFragments() {
        super.addFragments();
        downloadingFragment = new DownloadingFragment();
        downloadedFragment = new DownloadedFragment();
        // Add order fixes positions: downloading at 0, downloaded at 1.
        fragments.add(downloadingFragment);
        fragments.add(downloadedFragment);
    }

    @Override
    public void initConfig() {
        super.initConfig();
    }

    @Override
    public String setPageName() {
        return "下载管理界面";
    }


    @Override
    public void setSelected(boolean isSelected, int position) {
        // Example: setSelected(true, 1) loads the downloaded page's data, marks its tab selected
        // and moves the pager to 1; setSelected(false, 1) only clears that tab's selected state.
        switch (position) {
            case TAB_DOWNLOADING:
                if (isSelected && downloadingFragment != null) {
                    downloadingFragment.lazyLoadData();
                }
                downloadingTab.setSelected(isSelected);
                downloadingTab.setTabSelected(isSelected);
                break;
            case TAB_DOWNLOADED:
                if (isSelected && downloadedFragment != null) {
                    downloadedFragment.lazyLoadData();
                }
                downloadedTab.setSelected(isSelected);
                downloadedTab.setTabSelected(isSelected);
                break;
        }
        // The pager moves only on selection, so deselect calls never change the current page.
        if (isSelected) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onDownloadedChange(final int count) {
        if (null != downloadedTab) {
            // A count of 3 shows the downloaded label followed by (3).
            downloadedTab.setText("已下载(" + count + ")");
        }
    }

    @Override
    public void onDownloadingChange(final int count) {
        if (null != downloadingTab) {
            downloadingTab.setText("下载中(" + count + ")");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this instance: the new intent's tab index, defaulting to downloading, is selected
        // again.
        int index = intent.getIntExtra(CURRENT_TAB, TAB_DOWNLOADING);
        selectPage(index);
    }
}
