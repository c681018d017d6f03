/*
 * Holds a user's profile fields read from JSON. The update method copies another instance's values
 * into this one.
 */
package com.example.lupingshenqi.bean;

import org.json.JSONObject;

/**
 * bean of user information, which is a detail description of current user,
 * which is written by current user.
 * 
 *
 */
public class UserInfoBean {
//	 0 means null,  1 means men,  2 means women
    public static final int SEX_NULL = 0;
    /**
     * These constants name the values of the sex field, which is read from the "sex" key.
     */
    public static final int SEX_MAN = 1;
    public static final int SEX_WOMEN = 2;
	
	public String userId;
	public String userName;
	public String nickName;
	public String iconAddr;
	public int level;
	public String tip;
	public int score;
	public String videoCount;
	public String videoEssenceCount;
	public int userRanking;
	public int fans;
	public int attention;
	public int isSign;
	public int isAuth;
	public String userSession;
	public String signature;
	public String inviteCode;
	public int sex;

	/**
	 * A null item leaves strings null and ints 0. A missing "sex" key gives 0, which equals
	 * SEX_NULL. videoCount and videoEssenceCount are read as strings, not ints.
	 */
	public UserInfoBean(JSONObject item) {
		if (null != item) {
			userId = item.optString("user_id");
			userName = item.optString("user_name");
			nickName = item.optString("nick_name");
			iconAddr = item.optString("user_icon");
			level = item.optInt("user_level");
			tip = item.optString("user_tip");
			score = item.optInt("user_score");
			videoCount = item.optString("video_count");
			videoEssenceCount = item.optString("video_essence_count");
			userRanking = item.optInt("user_ranking");
			fans = item.optInt("fans");
			attention = item.optInt("attention");
			isSign = item.optInt("is_sign");
			isAuth = item.optInt("is_auth");
			userSession = item.optString("user_session");
			signature = item.optString("signature");
			inviteCode = item.optString("invite_code");
			sex = item.optInt("sex");
		}
	}
	
	/***
	 * 根据另外一个userinfo 更新此模块，所需要的变量。
	 * @param item
	 */
	public void update(final UserInfoBean item){
		// item must not be null. userSession and inviteCode are not copied, so they keep this
		// object's values; every other field is overwritten, including with null or 0 from item.
		userId = item.userId;
		userName = item.userName;
		nickName = item.nickName;
		iconAddr = item.iconAddr;
		level = item.level;
		tip = item.tip;
		score = item.score;
		videoCount = item.videoCount;
		videoEssenceCount = item.videoEssenceCount;
		userRanking = item.userRanking;
		fans = item.fans;
		attention = item.attention;
		isSign = item.isSign;
		isAuth = item.isAuth;
		signature = item.signature;
		sex = item.sex;
	}
}
