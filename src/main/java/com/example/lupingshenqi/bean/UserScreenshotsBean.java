/*
 * Holds one user screenshot file's path, name, size, modification time and selected flag.
 */
package com.example.lupingshenqi.bean;

public class UserScreenshotsBean {
	public long lastModified;
	public long size;
	public String fileName;
	public String filePath;
	public boolean selected;
	
}
