/*
 * Adds a star rating to the base root tool fields, reading the rating from JSON or setting it
 * through createData.
 */
package com.example.lupingshenqi.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class PCRootToolBean extends BaseRootToolBean{
	
	public double stars;
	
	public PCRootToolBean() {

	}

	public PCRootToolBean(JSONObject json){
		super(json);
		try {
			// super has already read the shared keys; if "stars" is missing, stars stays 0.0.
			stars = json.getDouble("stars");
		} catch (JSONException e) {

		}
	}
	
	
	/**
	 * Builds a bean from fixed values with no JSON; stars 3 is stored as 3.0.
	 */
	public static PCRootToolBean createData(){
		PCRootToolBean bean = new PCRootToolBean();
		bean.iconUrl = "http://img01w.nduo.cn/apk/858/858415/icon_72.png";
		bean.addr = "http://root.360.cn";
		bean.stars = 3;
		bean.name = "测试标题";
		return bean;
	}
}
