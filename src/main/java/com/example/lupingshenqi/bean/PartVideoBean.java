/*
 * Plain holder for one piece of a video: its path, start position, block size, md5 and resId.
 */
package com.example.lupingshenqi.bean;

public class PartVideoBean {
	public String md5;
	public int blockSize;
	public long startPos;
	public String videoPath;
	public String resId;
}
