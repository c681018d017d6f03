/*
 * Turns JSON push payloads into three plain field holders: an app update notice, a game update
 * notice and a membership notice. Each constructor reads its keys with the opt getters, so a
 * missing key gives an empty string or zero instead of throwing.
 */
package com.example.lupingshenqi.jpush;

import org.json.JSONObject;

public class JPushMessage {
    public static class UpdateMessage {
        public String id;
        public String title;// 标题
        public String versionName;// 版本名称
        public int versionCode;// 版本编号
        public int type;
        public String des;// 升级日志
        public String url;// 新版本下载地址
        public String apkSize;// 新版本安装包大小
        public String releaseDate;// apk发布时间

        /**
         * A missing or non-numeric "type" or "versionCode" becomes 0, and a missing text field
         * becomes an empty string, so callers cannot tell an absent key from an empty value.
         */
        public UpdateMessage(JSONObject obj) {
            id = obj.optString("id");
            type = obj.optInt("type");
            title = obj.optString("title");
            des = obj.optString("des");
            url = obj.optString("url");
            versionCode = obj.optInt("versionCode");
            versionName = obj.optString("versionName");
            apkSize = obj.optString("apkSize");
            releaseDate = obj.optString("releaseDate");
        }
    }

    public static class GameUpdate {
        public String id;// 消息id
        public String gameId;// 游戏id
        public int type;
        public String content;// 升级日志
        public GameUpdate(JSONObject obj) {
            id = obj.optString("id");
            type = obj.optInt("type");
            content = obj.optString("content");
            // The has check leaves gameId null when the key is absent, unlike the other fields
            // here, which fall back to an empty string.
            if (obj.has("gameId")) {
                gameId = obj.optString("gameId");
            }
        }
    }

    public static class MemberMessage {
        public String id;
        public String title;
        public String time;
        public String des;
        public int type;
        public String userMark;
        public int setMember;

        /**
         * setMember is kept as the raw int; MemberUtils.setIsMember treats only 1 as a member.
         */
        public MemberMessage(JSONObject obj) {
            id = obj.optString("id");
            type = obj.optInt("type");
            title = obj.optString("title");
            time = obj.optString("time");
            des = obj.optString("des");
            userMark = obj.optString("userMark");
            setMember = obj.optInt("setMember");
        }

    }
}
