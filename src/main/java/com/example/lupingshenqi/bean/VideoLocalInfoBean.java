/*
 * Holds per-item view state, an ImageView with a request flag and a position, that VideoLocalBean
 * extends.
 */
package com.example.lupingshenqi.bean;

import android.widget.ImageView;

public class VideoLocalInfoBean {
	
	public ImageView imageView;
	//表示请求标识，控制异步线程, 因为重用findViewById的原因，所以需要对每一个数据进行处理。
	public boolean isRequest;
	//入库时的位置参数，负责重新进入页面 更换新位置进行入库，保证视频的顺序
	public int position;
}
