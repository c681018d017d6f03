package com.example.lupingshenqi.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class PCRootToolBean extends BaseRootToolBean{
	
	public double stars;
	
	public PCRootToolBean() {

	}

	/**
	 * If the base parsing stops early, stars is still tried separately; when it is missing it
	 * stays 0.
	 */
	public PCRootToolBean(JSONObject jSon){
		super(jSon);
		try {
			stars = jSon.getDouble("stars");
		} catch (JSONException e) {

		}
	}
	
	
	/**
	 * Fixed sample values are set directly and skip JSON parsing.
	 */
	public static PCRootToolBean createData(){
		PCRootToolBean pCRootToolBean = new PCRootToolBean();
		pCRootToolBean.iconUrl = "http://img01w.nduo.cn/apk/858/858415/icon_72.png";
		pCRootToolBean.addr = "http://root.360.cn";
		pCRootToolBean.stars = 3;
		pCRootToolBean.name = "测试标题";
		return pCRootToolBean;
	}
}
