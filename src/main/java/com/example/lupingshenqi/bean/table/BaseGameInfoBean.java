package com.example.lupingshenqi.bean.table;

import com.example.lupingshenqi.application.LuPingShenQiApplication;
import com.example.lupingshenqi.download.DownloadManager;
import com.example.lupingshenqi.utils.CommonHelper;

import java.io.Serializable;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 基本游戏(app)信息
 */
public class BaseGameInfoBean extends DataSupport implements Serializable {
	/**
	 * Filled from JSON by the JSONObject constructor and copied field by field to and from
	 * DownloadGameInfoBean by the two static converters.
	 */
	public String gameId;
	public String gameName;
	public String pkgName;
	public String gameVersionName;
	public int versionCode;
	public String gameDownloadUrl;
	public long gameSize;
	public String gameIconUrl;
	public String gameIntro;
	
	
	/**
	 * Leaves every field at its Java default, so gameSize stays 0 here, unlike the JSON
	 * constructor.
	 */
	public BaseGameInfoBean() {
	}
	
	/**
	 * 从 JSON 构造
	 * 
	 * @param obj
	 */
	public BaseGameInfoBean(JSONObject obj) {
		// A null obj leaves all strings null and gameSize 0; the size fallback below is skipped
		// too.
		if (obj != null) {
			this.gameId = obj.optString("gameId");
			this.gameName = obj.optString("gameName");
			this.pkgName = obj.optString("pkgName");
			this.gameVersionName = obj.optString("gameVersionName");
			this.versionCode = obj.optInt("versionCode");
			this.gameDownloadUrl = obj.optString("gameDownloadUrl");
			try {
				// optString gives the value's text form, so a dot means a decimal size, which
				// CommonHelper.getGameSize turns into a long. Whole numbers are read directly.
				if (obj.optString("gameSize").contains(".")) {
					this.gameSize = CommonHelper.getGameSize(obj.optDouble("gameSize"));
				} else {
					this.gameSize = obj.optLong("gameSize");
				}
			} catch (Exception e) {
            	e.printStackTrace();
			}
			// A missing, unparseable or zero size becomes 10, so a JSON-built bean never carries 0
			// into endPos.
			if (gameSize == 0) {
				gameSize = 10;
			}
			this.gameIconUrl = obj.optString("gameIconUrl");
			// The JSON key is "gameIntroduce", not "gameIntro".
			this.gameIntro = obj.optString("gameIntroduce");
		}
	}
	
	/**
	 * Builds a new download record for bean, which must not be null. The save path comes from the
	 * game name, and gameSize goes into endPos, where the reverse converter reads it back.
	 */
	public static DownloadGameInfoBean baseGameInfoBean2DownloadApkInfoBean(BaseGameInfoBean bean) {
		DownloadGameInfoBean downloadBean = new DownloadGameInfoBean();
        downloadBean.setSavePath(CommonHelper.getApkPath(LuPingShenQiApplication.getContext(), bean.gameName));
        // Replaces the default state DOWNLOAD_IDE; currentPos 0 means nothing is transferred yet.
        downloadBean.setState(DownloadManager.TO_DOWNLOAD);
        downloadBean.setCurrentPos(0);
        downloadBean.setEndPos(bean.gameSize);
        downloadBean.setGameId(bean.gameId);
        downloadBean.setGameName(bean.gameName);
        downloadBean.setPkgName(bean.pkgName);
        downloadBean.setGameVersionName(bean.getGameVersionName());
        downloadBean.setVersionCode(bean.versionCode);
        downloadBean.setGameDownloadUrl(bean.gameDownloadUrl);
        downloadBean.setGameIconUrl(bean.getGameIconUrl());
        downloadBean.setGameIntro(bean.gameIntro);
        return downloadBean;
	}
	
	/**
	 * Reverse of the converter above. savePath, state, currentPos, speed, netState and
	 * fromInterface are dropped, and gameSize comes from endPos.
	 */
	public static BaseGameInfoBean downloadApkInfoBean2BaseGameInfoBean(DownloadGameInfoBean bean) {
		BaseGameInfoBean baseBean = new BaseGameInfoBean();
		baseBean.setGameId(bean.getGameId());
		baseBean.setGameName(bean.getGameName());
		baseBean.setPkgName(bean.getPkgName());
		baseBean.setGameVersionName(bean.getGameVersionName());
		baseBean.setVersionCode(bean.getVersionCode());
		baseBean.setGameDownloadUrl(bean.getGameDownloadUrl());
		baseBean.setGameSize(bean.getEndPos());
		baseBean.setGameIconUrl(bean.getGameIconUrl());
		baseBean.setGameIntro(bean.getGameIntro());
        return baseBean;
	}

	/**
	 * @return the gameDownloadUrl
	 */
	public String getGameDownloadUrl() {
		return gameDownloadUrl;
	}

	/**
	 * @return the gameIconUrl
	 */
	public String getGameIconUrl() {
		return gameIconUrl;
	}

	/**
	 * @return the gameId
	 */
	public String getGameId() {
		return gameId;
	}

	/**
	 * @return the gameIntro
	 */
	public String getGameIntro() {
		return gameIntro;
	}

	/**
	 * @return the gameName
	 */
	public String getGameName() {
		return gameName;
	}

	/**
	 * @return the gameSize
	 */
	public long getGameSize() {
		return gameSize;
	}

	/**
	 * @return the gameVersionName
	 */
	public String getGameVersionName() {
		return gameVersionName;
	}

	/**
	 * @return the pkgName
	 */
	public String getPkgName() {
		return pkgName;
	}

	/**
	 * @return the versionCode
	 */
	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * @param gameDownloadUrl the gameDownloadUrl to set
	 */
	public void setGameDownloadUrl(String gameDownloadUrl) {
		this.gameDownloadUrl = gameDownloadUrl;
	}

	/**
	 * @param gameIconUrl the gameIconUrl to set
	 */
	public void setGameIconUrl(String gameIconUrl) {
		this.gameIconUrl = gameIconUrl;
	}

	/**
	 * @param gameId the gameId to set
	 */
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	/**
	 * @param gameIntro the gameIntro to set
	 */
	public void setGameIntro(String gameIntro) {
		this.gameIntro = gameIntro;
	}

	/**
	 * @param gameName the gameName to set
	 */
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	/**
	 * @param gameSize the gameSize to set
	 */
	public void setGameSize(long gameSize) {
		this.gameSize = gameSize;
	}

	/**
	 * @param gameVersionName the gameVersionName to set
	 */
	public void setGameVersionName(String gameVersionName) {
		this.gameVersionName = gameVersionName;
	}

	/**
	 * @param pkgName the pkgName to set
	 */
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	/**
	 * @param versionCode the versionCode to set
	 */
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
}
