package com.example.lupingshenqi.bean;

import org.json.JSONObject;

public class SimpleMyVideoBean {
	public String postId;
	public String videoIcon;
	public String videoTitle;
	public long videoSize;
	public String gameId;
	public String gameTitle;
	public long creatTime;
	public int playCount;
	public String videoAddr;
	
	public SimpleMyVideoBean(){
		
	}
	
	/**
	 * This throws on a null object; missing numeric keys give 0 and missing string keys give empty
	 * strings.
	 */
	public SimpleMyVideoBean(JSONObject data){
		postId = data.optString("post_id");
		videoIcon = data.optString("image_url");
		videoTitle = data.optString("title");
		videoSize = data.optLong("size");
		gameId = data.optString("game_id");
		gameTitle = data.optString("game_title");
		creatTime = data.optLong("create_time");
		playCount = data.optInt("play_count");
		videoAddr = data.optString("video_addr");
	}
	
	
	
}
