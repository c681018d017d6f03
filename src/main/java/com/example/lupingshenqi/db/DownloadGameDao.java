/*
 * Static access to DownloadGameInfoBean rows through LitePal, mostly keyed by gameDownloadUrl.
 * Each write that changes rows notifies ShuoWanSqliteObserver: notifyAdd after an insert,
 * notifyUpdate after an update and notifyDelete after a delete, so listeners can refresh. Every
 * method is synchronized on the class, so calls run one at a time, but pauseInterruptedDownloads
 * does its updates on a new thread outside that lock. Lookups read only the first matching row,
 * while updates and deletes apply to every row with the URL.
 */
package com.example.lupingshenqi.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.example.lupingshenqi.bean.table.DownloadGameInfoBean;
import com.example.lupingshenqi.download.DownloadManager;
import com.example.lupingshenqi.observer.ShuoWanSqliteObserver;

import java.io.File;
import java.util.List;

import org.litepal.crud.DataSupport;

public class DownloadGameDao {

    /**
     * Returns all rows whose state equals the given value.
     */
    public synchronized static List<DownloadGameInfoBean> queryByState(int state){

        return DataSupport.where("state = ? ", String.valueOf(state)).find(DownloadGameInfoBean.class);
    }

    /**
     * 将状态为1和2的下载记录改为状态4
     */
    public synchronized static void pauseInterruptedDownloads() {
        // The method returns as soon as the thread starts, so the lock covers only the thread
        // start; the two updates run unlocked and may finish after the caller, such as the
        // application's onCreate, has moved on. No observer is notified of these changes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = new ContentValues();
                // Both DOWNLOADING and TO_DOWNLOAD rows get DOWNLOAD_PAUSE, so records from an
                // earlier process do not show as active at start.
                cv.put("state", DownloadManager.DOWNLOAD_PAUSE);
                DataSupport.updateAll(DownloadGameInfoBean.class, cv, "state = ? ", String.valueOf(DownloadManager.DOWNLOADING));
                DataSupport.updateAll(DownloadGameInfoBean.class, cv, "state = ? ", String.valueOf(DownloadManager.TO_DOWNLOAD));
            }
        }).start();
    }

    /**
     * 保存到数据库，若数据库有则更改内容，无则创建新的
     */
    public synchronized static void saveOrUpdate(DownloadGameInfoBean downloadGameInfoBean) {
        // A null bean or an empty URL is ignored without any notification.
        if (downloadGameInfoBean == null || TextUtils.isEmpty(downloadGameInfoBean.getGameDownloadUrl()))
            return;

        // The URL is matched exactly. Only the first match is read.
        List<DownloadGameInfoBean> list = DataSupport.where("gameDownloadUrl = ? ", downloadGameInfoBean.getGameDownloadUrl()).limit(1).find(DownloadGameInfoBean.class);
        if (list == null || list.size() < 1) {
            // An insert is reported with notifyAdd, passing the same bean that was saved.
            downloadGameInfoBean.save();
            ShuoWanSqliteObserver.getInstance().notifyAdd(downloadGameInfoBean);
        } else {
            //有数据更新
            ContentValues cv = new ContentValues();

            // The listed columns are overwritten from the bean; speed is not written here, unlike
            // in saveOrUpdateWithSpeed.
            cv.put("savePath", downloadGameInfoBean.getSavePath());//保存路径
            cv.put("state", downloadGameInfoBean.getState());//状态
            cv.put("currentPos", downloadGameInfoBean.getCurrentPos());//当前位置
            cv.put("endPos", downloadGameInfoBean.getEndPos());//结束位置
            cv.put("gameId", downloadGameInfoBean.getGameId());//游戏id
            cv.put("gameName", downloadGameInfoBean.getGameName());//游戏名字
            cv.put("pkgName", downloadGameInfoBean.getPkgName());//游戏包名
            cv.put("gameVersionName", downloadGameInfoBean.getGameVersionName());//游戏版本
            cv.put("versionCode", downloadGameInfoBean.getVersionCode());//游戏版本
            cv.put("gameIconUrl", downloadGameInfoBean.getGameIconUrl());//游戏icon
            cv.put("netState", downloadGameInfoBean.getNetState());//网络状态
            // The update hits every row with this URL.
            DataSupport.updateAll(DownloadGameInfoBean.class, cv, "gameDownloadUrl = ? ", downloadGameInfoBean.getGameDownloadUrl());
            ShuoWanSqliteObserver.getInstance().notifyUpdate(downloadGameInfoBean);
        }
    }

    /**
     * 删除文件（列表）
     * @param url
     */
    public synchronized static void deleteByUrl(String url){
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The first row is read before deleting, so its state and save path are still available
        // once the rows are gone.
        List<DownloadGameInfoBean> list = DataSupport.where("gameDownloadUrl = ? ", url).limit(1).find(DownloadGameInfoBean.class);//获取删除文件
        if(list != null && list.size() > 0){
            // All rows with this URL are removed, but notifyDelete reports only the first row's
            // state.
            DataSupport.deleteAll(DownloadGameInfoBean.class, "gameDownloadUrl = ? ", url);
            ShuoWanSqliteObserver.getInstance().notifyDelete(url, list.get(0).getState());
            //删除本地文件
            try {
                // A null save path makes the File constructor throw, and the catch absorbs it; the
                // rows stay deleted either way.
                File f = new File(list.get(0).getSavePath());
                if(f != null && f.exists())
                    f.delete();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过Url | 数据库是否存在数据
     * @param url
     * @return
     */
    public synchronized static DownloadGameInfoBean findByUrl(String url){
        // Returns null both for an empty URL and when no row matches.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        List<DownloadGameInfoBean> list = DataSupport.where("gameDownloadUrl = ? ", url).limit(1).find(DownloadGameInfoBean.class);
        if(list != null && list.size() > 0){
            return list.get(0);
        }
        return null;
    }

    /**
     * 保存或更新到数据库，包括下载速度
     * @param downloadGameInfoBean
     */
    public synchronized static void saveOrUpdateWithSpeed(DownloadGameInfoBean downloadGameInfoBean) {
        // Unlike saveOrUpdate, only a null bean is rejected; an empty URL is still looked up and
        // can be saved.
        if (downloadGameInfoBean == null)
            return;
        List<DownloadGameInfoBean> list = DataSupport.where("gameDownloadUrl = ? ", downloadGameInfoBean.getGameDownloadUrl()).limit(1).find(DownloadGameInfoBean.class);
        if (list == null || list.size() < 1) {
            downloadGameInfoBean.save();
            ShuoWanSqliteObserver.getInstance().notifyAdd(downloadGameInfoBean);
        } else {
            //有数据更新
            ContentValues cv = new ContentValues();
            cv.put("savePath", downloadGameInfoBean.getSavePath());//保存路径
            cv.put("state", downloadGameInfoBean.getState());//状态
            cv.put("currentPos", downloadGameInfoBean.getCurrentPos());//当前位置
            cv.put("endPos", downloadGameInfoBean.getEndPos());//结束位置
            cv.put("gameId", downloadGameInfoBean.getGameId());//游戏id
            cv.put("gameName", downloadGameInfoBean.getGameName());//游戏名字
            cv.put("pkgName", downloadGameInfoBean.getPkgName());//游戏包名
            cv.put("gameVersionName", downloadGameInfoBean.getGameVersionName());//游戏版本
            cv.put("versionCode", downloadGameInfoBean.getVersionCode());//游戏版本
            cv.put("gameIconUrl", downloadGameInfoBean.getGameIconUrl());//游戏icon
            cv.put("netState", downloadGameInfoBean.getNetState());//网络状态
            // Writes the same columns as saveOrUpdate, plus speed.
            cv.put("speed", downloadGameInfoBean.getSpeed());//下载速度
            DataSupport.updateAll(DownloadGameInfoBean.class, cv, "gameDownloadUrl = ? ", downloadGameInfoBean.getGameDownloadUrl());
            ShuoWanSqliteObserver.getInstance().notifyUpdate(downloadGameInfoBean);
        }
    }

    /**
     * 通过包名查询
     * @param packageName
     * @return
     */
    public synchronized static DownloadGameInfoBean findByPackageName(String packageName){
        // Returns the first row with this package name, or null when the name is empty or nothing
        // matches.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        List<DownloadGameInfoBean> list = DataSupport.where("pkgName = ? ", packageName).limit(1).find(DownloadGameInfoBean.class);
        if(list != null && list.size() > 0){
            return list.get(0);
        }
        return null;
    }

    /**
     * Writes only currentPos and speed without checking that a row exists; with no match, nothing
     * changes, yet notifyUpdate still fires.
     */
    public synchronized static void updateProgress(DownloadGameInfoBean downloadGameInfoBean){
        if (downloadGameInfoBean == null || TextUtils.isEmpty(downloadGameInfoBean.gameDownloadUrl))
            return;
        //有数据更新
        ContentValues cv = new ContentValues();

        cv.put("currentPos", downloadGameInfoBean.getCurrentPos());//当前位置
        cv.put("speed",downloadGameInfoBean.getSpeed());
        DataSupport.updateAll(DownloadGameInfoBean.class, cv, "gameDownloadUrl = ? ", downloadGameInfoBean.gameDownloadUrl);
        ShuoWanSqliteObserver.getInstance().notifyUpdate(downloadGameInfoBean);

    }

    /**
     * The existence check means notifyUpdate fires only when a row matches; only the state column
     * is written.
     */
    public synchronized static void updateState(DownloadGameInfoBean downloadGameInfoBean){
        if (TextUtils.isEmpty(downloadGameInfoBean.getGameDownloadUrl())) {
            return;
        }
        List<DownloadGameInfoBean> list = DataSupport.where("gameDownloadUrl = ? ", downloadGameInfoBean.getGameDownloadUrl()).limit(1).find(DownloadGameInfoBean.class);
        if(list != null && list.size() > 0){
            ContentValues cv = new ContentValues();
            cv.put("state", downloadGameInfoBean.getState());//状态
            DataSupport.updateAll(DownloadGameInfoBean.class, cv, "gameDownloadUrl = ? ", downloadGameInfoBean.getGameDownloadUrl());
            ShuoWanSqliteObserver.getInstance().notifyUpdate(downloadGameInfoBean);
        }
    }
}
