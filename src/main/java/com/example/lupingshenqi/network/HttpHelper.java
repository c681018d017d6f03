/*
 * Sends HTTP requests through the async client. post creates a fresh client per call, stamps it
 * with device headers from addCommonHeaders, and posts the entity with a form-urlencoded content
 * type. get2 issues a GET on a fresh client with no extra headers. Responses go to the handler the
 * caller passes in.
 */
package com.example.lupingshenqi.network;

import android.content.Context;

import com.example.lupingshenqi.application.LuPingShenQiApplication;
import com.example.lupingshenqi.utils.MachineInfoUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;

public class HttpHelper {
	public static void post(Context context, String url, HttpEntity httpEntity,
			AsyncHttpResponseHandler callback) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		addCommonHeaders(mClient, context);
		mClient.post(context, url, httpEntity, "application/x-www-form-urlencoded",callback);
	}
	
	public static void addCommonHeaders(AsyncHttpClient mClient,
			Context context) {
		// Each header is cleared before it is set, so calling this again on the same client leaves
		// only the latest values.
		mClient.removeHeader("IMEI");
		mClient.removeHeader("MAC");
		mClient.removeHeader("SDKVERSION");
		mClient.removeHeader("VERSIONCODE");
		mClient.removeHeader("MODEL");
		mClient.removeHeader("IP");
		mClient.removeHeader("TOKEN");
		mClient.removeHeader("DEVICE");
		mClient.removeHeader("CHANNELNAME");

		mClient.addHeader("IMEI",
				MachineInfoUtil.getInstance().IMEI);// imei号
		mClient.addHeader("MAC", MachineInfoUtil.getInstance().macAddress);// 设备MAC地址
		mClient.addHeader("SDKVERSION", MachineInfoUtil.getInstance().SDK_RELEASE);// 系统sdk版本
		// VERSIONCODE and IP are read through the application context, not the context argument.
		mClient.addHeader("VERSIONCODE", String.valueOf(MachineInfoUtil
				.getVersionCode(LuPingShenQiApplication.getContext())));// 版本号
		mClient.addHeader("MODEL", MachineInfoUtil.getInstance().MODEL);// 手机型号
		mClient.addHeader("IP", MachineInfoUtil.getInstance().getIpAddress(LuPingShenQiApplication.getContext()));// 本机IP
		// TOKEN is always empty and DEVICE and CHANNELNAME are fixed; only the device-derived
		// headers vary between calls.
		mClient.addHeader("TOKEN", "");// 登录的唯一标示
		mClient.addHeader("DEVICE", "android");// 登录的类型（android||ios||wap版）
		mClient.addHeader("CHANNELNAME", "gw01");
	}
	
	/**
	 * Unlike post, this sends none of the common headers.
	 */
	public static void get2(String url, RequestParams params, AsyncHttpResponseHandler response){
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, params, response);
	}
}
