/*
 * Adds size, description and package name to the base root tool fields, reading them from JSON or
 * setting fixed values through createData.
 */
package com.example.lupingshenqi.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRootToolBean extends BaseRootToolBean {
	public long size;
	public String description;
	public String pkgName;
	
	public PhoneRootToolBean() {

		
	}
	
	public PhoneRootToolBean(JSONObject json){
		super(json);
		try {
			// These keys are read in order after super; the first missing key stops the rest, so a
			// missing "desc" leaves description and pkgName null while size keeps its value.
			size = json.getLong("size");
			description = json.getString("desc");
			pkgName = json.getString("pkg_name");
		} catch (JSONException e) {

		}
	}
	
	
	/**
	 * Returns a new bean on each call, filled from constant values rather than from JSON, with
	 * every field except the inherited ones set explicitly.
	 */
	public static PhoneRootToolBean createData(){
		PhoneRootToolBean phoneRoot = new PhoneRootToolBean();
		phoneRoot.iconUrl = "http://img01w.nduo.cn/apk/858/858415/icon_72.png";
		phoneRoot.addr = "http://download.example/d/tool.apk";
		phoneRoot.description = "测试描述";
		phoneRoot.name = "测试标题";
		phoneRoot.size = 5007700;
		phoneRoot.pkgName = "com.melrivik";
		return phoneRoot;
	}

}
