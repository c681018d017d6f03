/*
 * Holds one game download task: the game's identity and links alongside the task's save path,
 * state, byte progress and speed. Extending LitePal's DataSupport lets instances be stored and
 * queried as table rows, and Serializable lets them be passed whole between components.
 * BaseGameInfoBean converts to and from this type and maps its gameSize onto endPos in both
 * directions.
 */
package com.example.lupingshenqi.bean.table;

import com.example.lupingshenqi.download.DownloadManager;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 下载游戏的详细信息
 */
public class DownloadGameInfoBean extends DataSupport implements Serializable{

    public int netState;        //网络状态

    public String gameName;
    public String gameId;
    public String pkgName;
    public String gameVersionName;        //游戏版本名称
    public int versionCode;     //游戏版本号
    public String gameIconUrl;            //游戏icon路径
    public String gameDownloadUrl;        //下载游戏的链接
    public String fromInterface;        //调用下载接口的代码

    public String gameIntro;

    /**
     * Set from CommonHelper.getApkPath(context, gameName) when the task is built from a
     * BaseGameInfoBean.
     */
    private String savePath;    //apk保存路径
    /**
     * Starts at DOWNLOAD_IDE, so a record whose state was never set differs from the TO_DOWNLOAD
     * assigned by baseGameInfoBean2DownloadApkInfoBean.
     */
    private int state = DownloadManager.DOWNLOAD_IDE;  //下载状态
    /**
     * Bytes transferred so far; building the task from a BaseGameInfoBean starts it at 0.
     */
    private long currentPos;      //当前下载的文件大小
    /**
     * Copied from BaseGameInfoBean.gameSize. The JSON constructor forces that size to 10 when it
     * parses to 0, so a task built from such JSON has endPos 10, not 0. Converting back turns
     * endPos into gameSize again.
     */
    private long endPos;          //下载apk的总大小
    private long speed;     //下载速度

    /**
     * 创建一个默认的下载信息
     */
    public DownloadGameInfoBean() {
    }

    public long getCurrentPos() {
        return currentPos;
    }

    public long getEndPos() {
        return endPos;
    }

    public String getGameDownloadUrl() {
        return gameDownloadUrl;
    }

    public String getGameIconUrl() {
        return gameIconUrl;
    }

    public String getGameId() {
        return gameId;
    }
    
    public String getFromInterface() {
        return fromInterface;
    }

    public String getGameIntro() {
        return gameIntro;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameVersionName() {
        return gameVersionName;
    }

    public int getNetState() {
        return netState;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getSavePath() {
        return savePath;
    }

    public long getSpeed() {
        return speed;
    }

    public int getState() {
        return state;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setCurrentPos(long currentPos) {
        this.currentPos = currentPos;
    }

    /**
     * Whatever is set here is also what downloadApkInfoBean2BaseGameInfoBean reports as gameSize.
     */
    public void setEndPos(long endPos) {
        this.endPos = endPos;
    }

    public void setGameDownloadUrl(String gameDownloadUrl) {
        this.gameDownloadUrl = gameDownloadUrl;
    }

    public void setGameIconUrl(String gameIconUrl) {
        this.gameIconUrl = gameIconUrl;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }
    
    public void setFromInterface(String fromInterface) {
        this.fromInterface = fromInterface;
    }

    public void setGameIntro(String gameIntro) {
        this.gameIntro = gameIntro;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setGameVersionName(String gameVersionName) {
        this.gameVersionName = gameVersionName;
    }

    public void setNetState(int netState) {
        this.netState = netState;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
