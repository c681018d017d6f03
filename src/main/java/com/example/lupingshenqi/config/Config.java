/*
 * Constants shared across the app: the download folder, the server base address, the preference
 * key for the download count, and the APK suffix.
 */
package com.example.lupingshenqi.config;

public class Config {
	/** 下载文件保存的目录*/
	public static String DOWNLOAD_DIR = "lupignshenqi/download/";

	public static String BASE_URL = "http://client.example";

	public static final String ALLOW_DOWNLOAD_NUM = "allowDownloadNum";
	
	/**APK 文件的后缀名*/
    public static final String APK_FILE_SUFFIXES = ".apk";
    
}
