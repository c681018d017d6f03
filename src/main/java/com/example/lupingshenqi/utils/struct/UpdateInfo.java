/*
 * Plain holder for a version upgrade: the newest version code, its download URL and the change
 * text, all set once by the constructor.
 */
package com.example.lupingshenqi.utils.struct;

/**
 * @Description: 版本升级信息
 */
public class UpdateInfo {
    /**最新版本号*/
    public int newVersionCode;
    /**下载地址*/
    public String newUrl;
    /**更新内容*/
    public String updateContent; 

    public UpdateInfo(String url, String content, int versionCode) {
        newVersionCode = versionCode;
        newUrl = url;
        updateContent = content;  
    }
}
