/*
 * Holds update-check results parsed from JSON: the change text, the new version's code and name,
 * the download address, the size and a type string.
 */
package com.example.lupingshenqi.bean;

import org.json.JSONObject;

public class CheckUpdateBean {
	public String updateContent;
	public String newVersionCode;
	public String newVersionName;
	public String downloadAddr;
	public long newSize;

	public String type;
	
	public CheckUpdateBean() {
		
	}
	
	/**
	 * There is no null check here, so data must not be null; a missing key gives an empty string,
	 * or 0 for newSize.
	 */
	public CheckUpdateBean(JSONObject data) {
		updateContent = data.optString("update_content");
		newVersionCode = data.optString("new_version_code");
		newVersionName = data.optString("new_version_name");
		downloadAddr = data.optString("download_addr");
		newSize = data.optLong("new_size");
		type = data.optString("type");
	}
}
