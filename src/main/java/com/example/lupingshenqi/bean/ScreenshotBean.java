/*
 * Holds one screenshot file's path, name, size, modification time and selected flag.
 */
package com.example.lupingshenqi.bean;

public class ScreenshotBean {
	public long lastModified;
	public long size;
	public String fileName;
	public String filePath;
	public boolean selected;
	
}
