/*
 * Holds a rejected post's id, title, content, icon, refuse reason and video URL, all read as
 * strings from one JSON object.
 */
package com.example.lupingshenqi.bean;

import org.json.JSONObject;

/***
 * current post be rejected cause of information.
 *
 */
public class PostRejectBean {
    public String postId;
    public String postTitle;
    public String postContent;
    public String postIcon;
    public String postRefuseReason;
    public String url;

    public PostRejectBean(JSONObject item) {
        // A null item leaves every field null; a missing key gives an empty string.
        if (null != item) {
            postId = item.optString("post_id");
            postTitle = item.optString("post_title");
            postContent = item.optString("post_content");
            postIcon = item.optString("post_icon");
            postRefuseReason = item.optString("post_refuse_reason");
            postIcon = item.optString("post_icon");
            // The url field is read from the "video_url" key, not from a key named url.
            url = item.optString("video_url");
        }
    }
}
