/*
 * Holds a root tool's icon URL, name and address read from JSON, and is the base that both root
 * tool beans extend.
 */
package com.example.lupingshenqi.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRootToolBean {
	
	public String iconUrl;
	public String name;
	public String addr;
	
	public BaseRootToolBean(){
		
	}
	
	public BaseRootToolBean(JSONObject json){
		// Keys are read in order, so the first missing key throws and leaves that field and every
		// later one null.
		try {
			iconUrl = json.getString("icon_url");
			name = json.getString("name");
			addr = json.getString("addr");
		} catch (JSONException e) {

		}
	}
}
