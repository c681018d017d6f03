/*
 * Maps one game's JSON record onto public fields, and its no-argument constructor leaves them for
 * the caller to fill.
 */
package com.example.lupingshenqi.bean;

import org.json.JSONObject;

public class GameInfoBean {
	
	public String gameId;
	public String gameIcon;
	public String gameName;
	public String gameInfo;
	public String addr;
	public int size;
	public String pkgName;
	public int versionCode;
	public int gameScore;
	public int downloadStatus;

	
	public GameInfoBean() {
		
	}
	
	/**
	 * Several JSON keys differ from the field names: game_title feeds gameName, game_desc feeds
	 * gameInfo, download_url feeds addr and pkg feeds pkgName. Missing int keys give 0.
	 */
	public GameInfoBean(JSONObject data) {
		if(data != null){
			gameId = data.optString("game_id");
			gameIcon = data.optString("game_icon");
			gameName = data.optString("game_title");
			gameInfo = data.optString("game_desc");
			addr = data.optString("download_url");
			size = data.optInt("game_size");
			pkgName = data.optString("pkg");
			versionCode = data.optInt("version_code");
			gameScore = data.optInt("game_score");
			downloadStatus = data.optInt("download_status");
		}
	}
	
}
