/*
 * Holds a resource id, md5 and state, either set by hand or parsed from JSON.
 */
package com.example.lupingshenqi.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceBean {
	public String resId;
	public String resMd5;
	public String state;
	
	public ResourceBean() {
		
	}
	/**
	 * getString throws on a missing key, and the exception reaches the caller, so no partly filled
	 * bean is returned.
	 */
	public ResourceBean(JSONObject data) throws JSONException {
		
		resId = data.getString("res_id");
		resMd5 = data.getString("md5");
		state = data.getString("state");
	}
	
}
