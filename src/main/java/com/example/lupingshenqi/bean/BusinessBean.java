/*
 * Holds business contact fields read from JSON; a null object leaves all three null, and a missing
 * key gives an empty string.
 */
package com.example.lupingshenqi.bean;

import org.json.JSONObject;

/**  商务合作 QQ、邮箱、官网bean ***/
public class BusinessBean {
	public String qq;
	public String email;
	public String website;
	
	public BusinessBean(JSONObject data) {
		if (data != null) {
			qq = data.optString("qq");
			email = data.optString("email");
			website = data.optString("website");
		}
	}

}
