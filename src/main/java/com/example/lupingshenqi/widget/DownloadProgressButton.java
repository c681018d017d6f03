/*
 * Ties a download/install button to one game and keeps its label, progress and style in step with
 * three sources: the installed package, the game's stored record in DownloadGameDao, and
 * DownloadEvents callbacks filtered by download URL. bind must run first, because it sets
 * gameInfo, works out the initial state and registers with DownloadManager and
 * ShuoWanSqliteObserver. onActivityDestory undoes those registrations. Every visual change goes
 * through applyState, which posts to the handler and restyles only when the numeric state changes.
 * onClick rereads the package and the record, then chooses between opening, installing,
 * downloading, pausing and retrying.
 */
package com.example.lupingshenqi.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.db.DownloadGameDao;
import com.example.lupingshenqi.bean.table.BaseGameInfoBean;
import com.example.lupingshenqi.bean.table.DownloadGameInfoBean;
import com.example.lupingshenqi.dialog.CheckBoxNoticeDialog;
import com.example.lupingshenqi.download.DownloadManager;
import com.example.lupingshenqi.download.network.DownloadEvents;
import com.example.lupingshenqi.download.network.DownloadProgressNotifyManager;
import com.example.lupingshenqi.observer.ShuoWanSqliteObserver;
import com.example.lupingshenqi.utils.ActivityNavigator;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.DensityUtil;
import com.example.lupingshenqi.utils.NotificationIdUtil;
import com.example.lupingshenqi.utils.PreferenceHelper;
import com.example.lupingshenqi.utils.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadProgressButton
        extends StatefulButtonBase
        implements View.OnClickListener, DownloadEvents, ShuoWanSqliteObserver.DbChangeListener {

    /**
     * Null until bind runs. Every callback and click reads it, so bind must come before them.
     */
    protected BaseGameInfoBean gameInfo;

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The constructor context is kept for CommonHelper calls and dialogs. confirmAndDownload
        // shows dialogs only when this context is an Activity.
        this.context = context;
        handler = new ProgressButtonHandler(this);
        this.setOnClickListener(this);
        // Default colours. The setters at the end of the class overwrite them.
        openBgColor = getResources().getColor(R.color.white);
        bgColor = getResources().getColor(R.color.download_button_bg);
        idleTextColor = getResources().getColor(R.color.white);
        openTextColor = getResources().getColor(R.color.common_tools_btn);
        // Border width of 1.6dp in pixels, used only by the open-app style (state -2) in
        // applyState.
        borderWidth = DensityUtil.dip2px(context, 1.6f);
        progressColor = getResources().getColor(R.color.common_tools_btn);
    }

    /**
     * The last state code applied, starting at Java's default 0. That value is not among the codes
     * listed above applyState, so the first call with one of those codes always restyles.
     */
    protected int currentState;
    protected int openBgColor;
    protected int bgColor;
    protected int idleTextColor;
    protected int openTextColor;
    protected int borderWidth;
    protected int progressColor;
    private Context context;

    protected ProgressButtonHandler handler;
    /**
     * Time of the last accepted click. onClick ignores clicks within 500 ms of it.
     */
    private long lastClickTime;

    /**
     * Set at the end of bind and passed to DownloadManager when a download task is added.
     */
    private String savePath;
    /**
     * Percentage computed in onClick from the stored record. The mobile-network dialog reuses it
     * for the waiting label.
     */
    private int progress = 0;

    /**
     * Holds the button through a weak reference. It runs the runnables posted by applyState and is
     * handed to addDownloadTask.
     */
    public static class ProgressButtonHandler extends Handler {
        public ProgressButtonHandler(DownloadProgressButton button) {
            this.ownerRef = new WeakReference<DownloadProgressButton>(button);
        }

        private WeakReference<DownloadProgressButton> ownerRef;

    }

    /**
     * Example: installed versionCode 5, game versionCode 7, APK file versionCode 6 with the same
     * package gives the install state (3). With no usable newer file, an active download is
     * resynced from the record, and otherwise the update state (-3) is shown. An installed version
     * at or above the game's version shows open (-2). An unreadable APK falls back to
     * updateFromBean. getPackageInfo throws NameNotFoundException for a package that is not
     * installed, and the catch turns that case into syncDownloadState.
     */
    private void checkInstalledStatus() {
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(gameInfo.pkgName, 0);
            if (packageInfo != null) {
                if (gameInfo.versionCode > packageInfo.versionCode) {
                    File file = new File(CommonHelper.getApkPath(context, gameInfo.gameName));
                    if (file.exists()) {
                        PackageInfo apkinfo = getContext().getPackageManager().getPackageArchiveInfo(CommonHelper.getApkPath(context, gameInfo.gameName), PackageManager.GET_ACTIVITIES);
                        if(apkinfo != null){
                            if(apkinfo.versionCode > packageInfo.versionCode && apkinfo.packageName.equals(packageInfo.packageName)){ //比较版本号和包名
                                applyState("安装", 100, 3);
                            }else{
                                if(DownloadManager.getInst().isApkDownloading(gameInfo.gameDownloadUrl)){
                                    syncDownloadState();
                                }else{
                                    applyState("更新", 100, -3);
                                }
                            }
                        }else{
                            updateFromBean();
                        }
                    } else {
                        if(DownloadManager.getInst().isApkDownloading(gameInfo.gameDownloadUrl)){
                            syncDownloadState();
                        } else {
                            applyState("更新", 100, -3);
                        }
                    }
                } else {
                    applyState("打开", 0, -2);
                }
            }
        } catch (Exception ignored) {
            syncDownloadState();
        }
    }

    /**
     * Maps the record the same way as syncDownloadState, except that with no record it shows the
     * update label rather than the download label. Percentages are computed in double and then
     * truncated, so currentPos 3,500,000 of endPos 7,000,000 gives 50.
     */
    private void updateFromBean() {
        DownloadGameInfoBean bean = DownloadGameDao.findByUrl(gameInfo.gameDownloadUrl);
        if (bean != null) {
            if(bean.getState() == DownloadManager.DOWNLOADING || bean.getState() == DownloadManager.TO_DOWNLOAD){
                applyState("暂停", (int)(bean.getCurrentPos() * 100D / bean.getEndPos()), bean.getState());
            }else if(bean.getState() == DownloadManager.DOWNLOADED){
                applyState("安装", 100, bean.getState());
            }else if(bean.getState() == DownloadManager.DOWNLOAD_PAUSE){
                applyState("继续", (int)(bean.getCurrentPos() * 100D / bean.getEndPos()), bean.getState());
            }else if(bean.getState() == DownloadManager.DOWNLOAD_ERROR){
                applyState("重试", (int)(bean.getCurrentPos() * 100D / bean.getEndPos()), bean.getState());
            }else if(bean.getState() == DownloadManager.DOWNLOAD_MEMORY_OUT){
                applyState("重试", (int)(bean.getCurrentPos() * 100D / bean.getEndPos()), bean.getState());
            }
        } else {
            applyState("更新", 100, -1);
        }
    }

    /**
     * DOWNLOADING and TO_DOWNLOAD both show the pause label. A record in any state other than the
     * five handled leaves the button as it is. No record means not downloaded (-1), with the bar
     * set to 100.
     */
    protected void syncDownloadState() {
        DownloadGameInfoBean bean = DownloadGameDao.findByUrl(gameInfo.gameDownloadUrl);
        if (bean != null) {
            if(bean.getState() == DownloadManager.DOWNLOADING || bean.getState() == DownloadManager.TO_DOWNLOAD){
                applyState("暂停", (int)(bean.getCurrentPos() * 100D / bean.getEndPos()), bean.getState());
            }else if(bean.getState() == DownloadManager.DOWNLOADED){
                applyState("安装", 100, bean.getState());
            }else if(bean.getState() == DownloadManager.DOWNLOAD_PAUSE){
                applyState("继续", (int)(bean.getCurrentPos() * 100D / bean.getEndPos()), bean.getState());
            }else if(bean.getState() == DownloadManager.DOWNLOAD_ERROR){
                applyState("重试", (int)(bean.getCurrentPos() * 100D / bean.getEndPos()), bean.getState());
            }else if(bean.getState() == DownloadManager.DOWNLOAD_MEMORY_OUT){
                applyState("重试", (int)(bean.getCurrentPos() * 100D / bean.getEndPos()), bean.getState());
            }
        } else {
            applyState("下载", 100, -1);
        }
    }

    /**
     * Offline with an Activity context: the dialog's confirm opens system settings and starts no
     * download. On mobile data with an Activity context: the download starts only after the user
     * confirms. Otherwise it starts at once, including every case with a non-Activity context.
     * Starting means deleting the given file, if any, and then adding the task. The waiting label
     * appears only when the task was accepted and startDownload is true.
     */
    private void confirmAndDownload(final File file, final boolean startDownload) {
        new PreferenceHelper();
        if(!CommonHelper.isNetworkAvailable(context) && context instanceof Activity){
            final CheckBoxNoticeDialog noticeDialog = new CheckBoxNoticeDialog(context, false, "您当前没有网络，无法下载游戏",new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            }) {
                @Override
                protected void onConfirmClick() {
                    super.onConfirmClick();
                    ActivityNavigator.openSystemSettings(DownloadProgressButton.this.context);
                }
            };
            noticeDialog.show();
            noticeDialog.setCancelText("知道了");
            noticeDialog.setConfirmText("打开网络");
        }else if(!CommonHelper.isWifi(context) && context instanceof Activity){
            final CheckBoxNoticeDialog noticeDialog = new CheckBoxNoticeDialog(context, true, "当前使用的是移动网络,是否继续下载?",new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            }) {
                @Override
                protected void onConfirmClick() {
                    super.onConfirmClick();
                    if(file != null){
                        file.delete();
                    }
                    if (startDownloadTask() && startDownload) {
                        applyState("等待..", progress, -1);
                    }
                }
            };
            noticeDialog.show();
            noticeDialog.setCancelText("取消下载");
            noticeDialog.setConfirmText("继续下载");
        }else{
            if(file != null){
                file.delete();
            }
            if (startDownloadTask() && startDownload) {
                applyState("等待..", progress, -1);
            }
        }
    }

    /**
     * bind仅仅是初始化DownloadProgressButton, 当下载开始的时候，不得不使用handler更新按钮状态
     * @param gameInfo
     */
    public void bind(BaseGameInfoBean gameInfo, String savePath) {
        this.gameInfo = gameInfo;
        // The initial state is worked out from the package and the record before any listener is
        // registered.
        checkInstalledStatus();
        // register this button as a listener
        DownloadManager.getInst().addListener(this);
        //注册数据库监听器
        ShuoWanSqliteObserver.getInstance().registerLitePalChangeListener(this);

        // Without a download URL the button is hidden but still takes up its layout space.
        if(TextUtils.isEmpty(this.gameInfo.gameDownloadUrl)){
            setVisibility(View.INVISIBLE);
        }else{
            setVisibility(View.VISIBLE);
        }
        this.savePath = savePath;
    }

    @Override
    public boolean contains(String gameDownloadUrl) {
        // Only records whose URL equals this game's download URL concern this button.
        return (gameInfo.gameDownloadUrl.equals(gameDownloadUrl));
    }

    /**
     * Clean up 阶段调用
     */
    @Override
    public void onActivityDestory() {
        // Undoes both registrations made in bind. Clearing the handler also drops any queued
        // applyState runnables.
        super.onActivityDestory();
        DownloadManager.getInst().removeListener(this);
        ShuoWanSqliteObserver.getInstance().unregisterLitePalChangeListener(this);
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    // state: -3 更新, -2 打开, -1 未下载, 1 下载中, 2 等待, 3 待安装, 4 暂停, 5 错误, 6 空间不足
    protected void applyState(final String text, final int progressValue, final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == 1 || currentState != state) {
                    setProgressStyle(progressColor, 0, progressColor);
                    setDownloadProgress(progressValue);
                }
                if (currentState != state) {
                    // Only the open state uses the bordered open style. Every other state uses the
                    // plain background and idle text colour.
                    if (state == -2) {
                        resetStyle(openTextColor, openBgColor, borderWidth, progressColor);
                    }else {
                        setBackgroundStyle(bgColor, 0, progressColor);
                        setTextColor(idleTextColor);
                    }
                    setText(text);
                    currentState = state;
                }
            }
        });
    }

    @Override
    public void notifyReady(DownloadGameInfoBean downloadGameInfoBean) {
        // Each DownloadEvents callback ignores events for other games' URLs.
        if (!gameInfo.gameDownloadUrl.equals(downloadGameInfoBean.gameDownloadUrl)) {
            return;
        }
        // Uses long arithmetic with integer division. For example, currentPos 1,234 of endPos
        // 5,000 gives 123,400 / 5,000 = 24.
        applyState("暂停", (int)(downloadGameInfoBean.getCurrentPos() * 100L / downloadGameInfoBean.getEndPos()), 1);
    }

    @Override
    public void notifyStarted(DownloadGameInfoBean downloadGameInfoBean) {
        if (!gameInfo.gameDownloadUrl.equals(downloadGameInfoBean.gameDownloadUrl)) {
            return;
        }
        applyState("暂停", (int)(downloadGameInfoBean.getCurrentPos() * 100L / downloadGameInfoBean.getEndPos()), 1);
    }

    @Override
    public void notifyProgress(DownloadGameInfoBean downloadGameInfoBean) {
        if (!gameInfo.gameDownloadUrl.equals(downloadGameInfoBean.gameDownloadUrl)){
            return;
        }
        applyState("暂停", (int)(downloadGameInfoBean.getCurrentPos() * 100L / downloadGameInfoBean.getEndPos()), 1);
    }

    @Override
    public void notifyPaused(DownloadGameInfoBean downloadGameInfoBean) {
        if (!gameInfo.gameDownloadUrl.equals(downloadGameInfoBean.gameDownloadUrl)){
            return;
        }
        applyState("继续", (int)(downloadGameInfoBean.getCurrentPos() * 100L / downloadGameInfoBean.getEndPos()), 4);
    }

    @Override
    public void notifyFinished(DownloadGameInfoBean downloadGameInfoBean) {
        if (!gameInfo.gameDownloadUrl.equals(downloadGameInfoBean.gameDownloadUrl)){
            return;
        }
        applyState("安装", 100, 3);
    }

    @Override
    public void notifyError(DownloadGameInfoBean downloadGameInfoBean, String message) {
        if (!gameInfo.gameDownloadUrl.equals(downloadGameInfoBean.gameDownloadUrl)) {
            return;
        }
        // A message equal to this literal gets no toast. Any other error text is shown to the user
        // before the retry label.
        if (!"下载错误".equals(message)) {
            ToastUtils.show(getContext(), message);
        }
        applyState("重试", (int)(downloadGameInfoBean.getCurrentPos() * 100L / downloadGameInfoBean.getEndPos()), 5);
    }

    @Override
    public void notifyDeleted(DownloadGameInfoBean downloadGameInfoBean) {
        if (!gameInfo.gameDownloadUrl.equals(downloadGameInfoBean.gameDownloadUrl)) {
            return;
        }
        // The installed and record checks are rerun from scratch, because the record may now be
        // gone.
        checkInstalledStatus();
    }

    @Override
    public void notifyMessage(String pkgName) {
        // Matches by package name rather than URL, and goes straight to the open state without
        // checking versions.
        if((gameInfo.pkgName).equals(pkgName)){
            applyState("打开", 0, -2);
        }
    }

    @Override
    public void notifyWarning(String pkgName) {
        if(gameInfo.pkgName.equals(pkgName)){
            checkInstalledStatus();
        }
    }

    public boolean startDownloadTask() {
        // Returns whether DownloadManager accepted the task. confirmAndDownload uses the result to
        // decide whether to show the waiting label.
        return DownloadManager.getInst().addDownloadTask(getContext(), handler, savePath, gameInfo);
    }

    @Override
    public void onClick(View v) {
        if ((System.currentTimeMillis() - lastClickTime) > 500) {
            lastClickTime = System.currentTimeMillis();
            PackageInfo packageInfo = null;
            // Any failure leaves packageInfo null, which the checks below treat as not installed.
            try {
                packageInfo = getContext().getPackageManager().getPackageInfo(gameInfo.pkgName, 0);
            } catch (Exception ignored) {
            }
            DownloadGameInfoBean bean = DownloadGameDao.findByUrl(gameInfo.gameDownloadUrl);
            int state;
            if(bean != null){
                state = bean.getState();
            }else{
                // A game with no record is treated as idle.
                state = DownloadManager.DOWNLOAD_IDE;
            }
            // The install/open path is taken only when the game is installed and its record is
            // idle or downloaded. Any other record state goes to the download branch below, even
            // for an installed game.
            if (packageInfo != null && ( state == DownloadManager.DOWNLOAD_IDE ||  state == DownloadManager.DOWNLOADED)) { // 已安装
                // Repeats the version checks in checkInstalledStatus. A newer APK of the same
                // package is installed and its notification cancelled. Otherwise a new download
                // starts, deleting the stale file if it exists. startDownload is false, so no
                // waiting label is shown.
                if (gameInfo.versionCode > packageInfo.versionCode) {
                    File file = new File(CommonHelper.getApkPath(context, gameInfo.gameName));
                    if(file.exists()) {
                        PackageInfo apkinfo = getContext().getPackageManager().getPackageArchiveInfo(CommonHelper.getApkPath(context, gameInfo.gameName), PackageManager.GET_ACTIVITIES);
                        if(apkinfo != null){
                            if(apkinfo.versionCode > packageInfo.versionCode && apkinfo.packageName.equals(packageInfo.packageName)){ //比较版本号和包名
                                //安装更新版本
                                CommonHelper.installApk(getContext(),  CommonHelper.getApkPath(context, gameInfo.gameName));
                                DownloadProgressNotifyManager.getInstance().cancelSuccessOrFailNotification(NotificationIdUtil.getDownloadSuccessOrFailNotifyId(gameInfo.getGameId()));
                            }else{
                                //下载更新版本
                                confirmAndDownload(file,false);
                            }
                        }else{
                            //下载更新版本
                            confirmAndDownload(file,false);
                        }
                    }else{
                        //下载更新版本
                        confirmAndDownload(null,false);
                    }

                } else {
                    CommonHelper.openApp(getContext(), gameInfo.pkgName);
                    setSelected(false);
                }
            } else {
                progress = 0;
                if(bean != null){
                    // Same long-division percentage as in the notify callbacks. It is reused by
                    // the labels below.
                    progress = (int)(bean.getCurrentPos() * 100L / bean.getEndPos());
                }
                // When the downloaded file still exists it is installed. When it is missing, the
                // record is deleted and a new download starts.
                if(state == DownloadManager.DOWNLOADED){ //下载完成，进行安装
                    File file = new File(CommonHelper.getApkPath(context, gameInfo.gameName));
                    if(file.exists()) {
                        CommonHelper.installApk(context, CommonHelper.getApkPath(context, gameInfo.gameName));
                        DownloadProgressNotifyManager.getInstance().cancelSuccessOrFailNotification(NotificationIdUtil.getDownloadSuccessOrFailNotifyId(bean.getGameId()));
                    }else{
                        DownloadGameDao.deleteByUrl(gameInfo.gameDownloadUrl);
                        confirmAndDownload(null,false);
                    }
                }
                else if( state == DownloadManager.DOWNLOAD_IDE || state == DownloadManager.DOWNLOAD_PAUSE ){
                    // Idle and paused records both start or resume through the connectivity
                    // checks, showing the waiting label once accepted.
                    confirmAndDownload(null,true);
                }else {
                    if(state == DownloadManager.DOWNLOADING){
                        // Asks DownloadManager to pause the running task. Both callback methods
                        // are left empty, so this click changes no label itself.
                        DownloadManager.getInst().pauseDownloadingTask(gameInfo.gameDownloadUrl, state, new DownloadManager.TaskCallback() {
                            @Override
                            public void onSkip() {

                            }

                            @Override
                            public void onDelete() {

                            }
                        });
                    } else if(state == DownloadManager.TO_DOWNLOAD){ //添加到队列， 暂停！
                        // pause it
                        if(bean != null){
                            // A queued task is marked paused in the database first, then
                            // DownloadManager is asked to pause it with its original TO_DOWNLOAD
                            // state.
                            bean.setState(DownloadManager.DOWNLOAD_PAUSE);
                            DownloadGameDao.updateState(bean);
                        }
                        DownloadManager.getInst().pauseDownloadingTask(gameInfo.gameDownloadUrl, state, null);
                    } else if (state == DownloadManager.DOWNLOAD_ERROR ){
                        // Resets the state code to -1 with the retry label, then downloads again
                        // without a waiting label.
                        applyState("重试", progress, -1);
                        confirmAndDownload(null,false);
                    }else if (state == DownloadManager.DOWNLOAD_MEMORY_OUT ){ //内存分配失败，无法下载
                        // An out-of-space record is only relabelled. No download is started.
                        applyState("重试", progress, -1);
                    }
                }
            }
        }
    }


    /**
     * Of the database callbacks, this button reacts only to deletions. Additions and updates are
     * ignored.
     */
    @Override
    public void onAdd(DownloadGameInfoBean bean) {

    }

    @Override
    public void onUpdate(DownloadGameInfoBean bean) {

    }

    @Override
    public void onDelete(String gameDownloadUrl, int gameState) {
        // Rechecks the installed and record state only when the deleted row belongs to this game.
        if (gameInfo.gameDownloadUrl.equals(gameDownloadUrl)){
            checkInstalledStatus();
        }
    }

    /**
     * The colour setters only store values. Each takes effect the next time applyState sees a
     * state change, not immediately.
     */
    public void setOpenBgColor(int openBgColor) {
        this.openBgColor = openBgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setIdleTextColor(int idleTextColor) {
        this.idleTextColor = idleTextColor;
    }

    public void setOpenTextColor(int openTextColor) {
        this.openTextColor = openTextColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }
}
