/*
 * Holds an md5 and URL pair from JSON; a null item leaves both null, and missing keys give empty
 * strings.
 */
package com.example.lupingshenqi.bean;

import org.json.JSONObject;

/***
 * dubFile update json info
 * 
 *
 */
public class DubFileUpdateBean {
	
	public String md5;
	public String url;
	
	public DubFileUpdateBean(final JSONObject item){
		if(null != item){
			md5 = item.optString("md5");
			url = item.optString("url");
		}
	}

}
