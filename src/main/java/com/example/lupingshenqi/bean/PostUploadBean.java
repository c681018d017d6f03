/*
 * Mutable holder for one post upload: the stage and progress, the video path, title, content,
 * image list, game, video pieces and creation time.
 */
package com.example.lupingshenqi.bean;

import java.util.ArrayList;
import java.util.List;

/***
 * current post information, which detail describe the currrent post.
 *
 */
public class PostUploadBean {
    public int id;
    public int stage;
    public int progress;
    public String videoPath;
    public String title;
    public String content;
    /**
     * Both lists start empty, so callers can add to them at once without a null check.
     */
    public List<String> bitmapList = new ArrayList<>();
    public String gameName;
    public String pkgName;
    public List<PartVideoBean> partVideoList = new ArrayList<>();
    public long createTime;

    @Override
    public String toString() {
        // Only the id is printed, so id 7 gives "id:7".
        return "id:" + id;
    }
}
