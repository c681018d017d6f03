/*
 * Holds one installed app's package data and turns its game id, package name and display name into
 * a JSON object.
 */
package com.example.lupingshenqi.utils.struct;

import android.content.pm.ApplicationInfo;

import org.json.JSONObject;

/**
 * 应用包对应的信息类。
 */
public class AppInfo {
    public ApplicationInfo applicationInfo;  
    public String packageName;  
    public String apkName;
    public String gameId = "-1";  

    /**
     * This method use to convert to json object.
     */
    public JSONObject getAppInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Keys are game_id, pkg and game_title; gameId stays "-1" unless set, and org.json
            // drops a key whose value is null, so a null packageName or apkName leaves no entry.
            jsonObject.put("game_id", gameId);
            jsonObject.put("pkg", packageName);
            jsonObject.put("game_title", apkName);
        } catch (Exception e) {

        }

        return jsonObject;
    }
}
