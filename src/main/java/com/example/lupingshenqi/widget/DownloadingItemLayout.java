/*
 * Shows one unfinished download as a row with an icon, a name, the downloaded and total size, the
 * speed while running, a progress button and a delete action. The constructor inflates the row,
 * adds it as a download-event listener on DownloadManager and registers it with
 * ActivityObserverHub so that it can remove itself when the activity is destroyed.
 * setDownloadInfoBean binds the record; contains() compares an event's URL with that record's URL,
 * and the state events redraw the size and speed text. Delete asks for confirmation and then
 * passes the bound URL to DownloadManager.
 */
package com.example.lupingshenqi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.bean.table.BaseGameInfoBean;
import com.example.lupingshenqi.bean.table.DownloadGameInfoBean;
import com.example.lupingshenqi.dialog.DeleteTaskDialog;
import com.example.lupingshenqi.download.DownloadManager;
import com.example.lupingshenqi.download.network.DownloadEvents;
import com.example.lupingshenqi.observer.ActivityObserverHub;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.ImageLoader;

/**
 * 下载管理中的一条下载任务：图标、名称、已下载/总大小、速度、下载按钮和删除，进度和速度随下载事件刷新
 */
public class DownloadingItemLayout extends LinearLayout implements DownloadEvents, ActivityObserverHub.ActivityDestroyListener {

    private ImageView icon;
    private TextView name;
    private TextView size;
    private TextView speed;
    private DownloadProgressButton button;
    private View divider;
    private DeleteTaskDialog deleteDialog;
    /**
     * Bound record; null until setDownloadInfoBean is called, and the source of the URL used by
     * contains and by delete.
     */
    private DownloadGameInfoBean downloadInfo;

    public DownloadingItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.download_item_downloading, this, true);
        icon = (ImageView) findViewById(R.id.download_item_icon);
        name = (TextView) findViewById(R.id.download_item_name);
        size = (TextView) findViewById(R.id.download_item_size);
        speed = (TextView) findViewById(R.id.download_item_speed);
        button = (DownloadProgressButton) findViewById(R.id.download_item_button);
        divider = findViewById(R.id.download_item_divider);
        findViewById(R.id.download_item_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        // The only place this listener is removed is onActivityDestory, which the hub registration
        // on the next line serves.
        DownloadManager.getInst().addListener(this);
        ActivityObserverHub.getInstance().register(context, this);
    }

    public void setDownloadInfoBean(DownloadGameInfoBean info) {
        this.downloadInfo = info;
        ImageLoader.loadBitmapWithPlaceholder(getContext(), info.getGameIconUrl(), icon, ImageLoader.getRoundedCornerRes());
        name.setText(info.getGameName());
        showProgress(info);
        button.bind(BaseGameInfoBean.downloadApkInfoBean2BaseGameInfoBean(info), info.fromInterface);
    }

    public void setLastItemStyle() {
        divider.setVisibility(View.GONE);
    }

    public void setNormalItemStyle() {
        divider.setVisibility(View.VISIBLE);
    }

    /**
     * 已下载/总大小，下载中时显示速度
     */
    private void showProgress(DownloadGameInfoBean info) {
        // Both positions go through formatSize and are joined by a slash. The speed is blank in
        // every state other than DownloadManager.DOWNLOADING, so a paused or finished row shows no
        // old rate.
        size.setText(CommonHelper.formatSize(info.getCurrentPos()) + "/" + CommonHelper.formatSize(info.getEndPos()));
        speed.setText(info.getState() == DownloadManager.DOWNLOADING ? CommonHelper.formatSize(info.getSpeed()) + "/s" : "");
    }

    /**
     * 确认后删除任务、记录和文件
     */
    private void showDeleteDialog() {
        deleteDialog = new DeleteTaskDialog(getContext(), true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from downloadInfo when the button is clicked, so the row must be
                // bound by then.
                deleteDialog.dismiss();
                DownloadManager.getInst().deleteDownloadTask(downloadInfo.getGameDownloadUrl());
            }
        });
        deleteDialog.show();
    }

    @Override
    public boolean contains(String gameDownloadUrl) {
        // Returns false while no record is bound.
        return downloadInfo != null && downloadInfo.getGameDownloadUrl().equals(gameDownloadUrl);
    }

    /**
     * The started, ready, progress, paused, finished and error events all redraw the size and
     * speed from the bean carried by the event.
     */
    @Override
    public void notifyStarted(DownloadGameInfoBean gameInfoBean) {
        showProgress(gameInfoBean);
    }

    @Override
    public void notifyReady(DownloadGameInfoBean gameInfoBean) {
        showProgress(gameInfoBean);
    }

    @Override
    public void notifyProgress(DownloadGameInfoBean gameInfoBean) {
        showProgress(gameInfoBean);
    }

    @Override
    public void notifyPaused(DownloadGameInfoBean gameInfoBean) {
        showProgress(gameInfoBean);
    }

    @Override
    public void notifyFinished(DownloadGameInfoBean gameInfoBean) {
        showProgress(gameInfoBean);
    }

    @Override
    public void notifyError(DownloadGameInfoBean gameInfoBean, String message) {
        showProgress(gameInfoBean);
    }

    /**
     * The deleted, message and warning events leave the row unchanged.
     */
    @Override
    public void notifyDeleted(DownloadGameInfoBean gameInfoBean) {
    }

    @Override
    public void notifyMessage(String pkgName) {
    }

    @Override
    public void notifyWarning(String pkgName) {
    }

    @Override
    public void onActivityDestory() {
        DownloadManager.getInst().removeListener(this);
    }
}
