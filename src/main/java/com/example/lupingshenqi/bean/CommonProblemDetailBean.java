/*
 * Holds a help page URL and a video URL; a null item leaves both null.
 */
package com.example.lupingshenqi.bean;

import org.json.JSONObject;

public class CommonProblemDetailBean {
	public String url;
	public String video_url;
	
	public CommonProblemDetailBean(final JSONObject item){
		if(null != item){
			url = item.optString("url");
			video_url = item.optString("video_url");
		}
	}

	
}
