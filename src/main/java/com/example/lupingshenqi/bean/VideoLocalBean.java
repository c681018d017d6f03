package com.example.lupingshenqi.bean;

/**
 * local video bean, which can request the video file message 
 * by filepath to get the lastModified,size and fileName.
 * 
 *
 */
public class VideoLocalBean extends VideoLocalInfoBean {
	/**
	 * These fields are declared in addition to the ones inherited from VideoLocalInfoBean, so it
	 * also carries imageView, isRequest and position.
	 */
	public long lastModified;
	public long size;
	public String fileName;
	public String filePath;
	public String md5;
	
}
