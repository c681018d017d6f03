/*
 * Parses a titled group of problems, turning each entry of the "problems" array into an inner item
 * bean that holds an id and problem text.
 */
package com.example.lupingshenqi.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NormalProblemBean {

	public String title;
	public List<NormalProblemItemBean> problemList;
	

	public NormalProblemBean(final JSONObject item) {
		// The list is created before the null check, so problemList is never null; a null item or
		// a missing array leaves it empty.
		problemList = new ArrayList<NormalProblemItemBean>();
		if(null != item){
			title = item.optString("title");
			JSONArray arrayData = item.optJSONArray("problems");
			if (arrayData != null) {
				for (int i = 0; i < arrayData.length(); i++) {
					// optJSONObject returns null for an entry that is not an object, and the item
					// is still added, with null fields.
					NormalProblemItemBean problemInfoBean = new NormalProblemItemBean(arrayData.optJSONObject(i));
					problemList.add(problemInfoBean);
				}
			}
		}
	}
	/**
	 * This inner class is not static, so creating an item needs an enclosing NormalProblemBean
	 * instance.
	 */
	public class NormalProblemItemBean{
		public String id;
		public String problem;
		
		public NormalProblemItemBean(JSONObject item){
			if(null != item){
				id = item.optString("id");
				problem = item.optString("problem");
			}
		}
	}
}
