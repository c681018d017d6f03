/*
 * Base for JSON-array requests to Config.BASE_URL. Subclasses build the body in generateParams and
 * turn the response array into a KeyValuePair in parseResult; postRequest sends the body and
 * routes the outcome to ResultCallback. A first value of 200 goes to onSuccess2 with the whole
 * pair, any other outcome to onError. Setting mCancel before a response arrives suppresses every
 * callback.
 */
package com.example.lupingshenqi.network;

import android.content.Context;
import android.util.Log;

import com.example.lupingshenqi.config.Config;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;

public abstract class ProtocolBase {
	public static final String NAME_MSG = "msg";
	public static final String NAME_ACTION = "action";
	public static final String NAME_PARAMS = "params";
	public static final String NAME_STATE = "state";
	public static final String NAME_DATA = "data";
	protected Context context;
	protected ResultCallback callback;
	public boolean mCancel;
	public abstract JSONArray generateParams();
	public abstract Object parseResult(JSONArray protocol);

	public ProtocolBase(Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	/**
	 * If parseResult returns this pair, postRequest traces it as code -1 with a String second
	 * value and calls onError(-1, "Error").
	 */
	public static final KeyValuePair<Integer, Object> ERROR = new KeyValuePair<Integer, Object>(
			-1, "Error");
	public void postRequest() {
		final String body = generateParams().toString();
		ByteArrayEntity byteArrayEntity = null;
		try {
			byteArrayEntity = new ByteArrayEntity(body.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
		HttpHelper.post(context, Config.BASE_URL, byteArrayEntity,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The flag is checked only when a response arrives; the request itself is not
				// aborted.
				if (mCancel) {
					return;
				}
				if (statusCode == 200) {
					try {
						// The body is decoded with the handler's charset before being parsed as a
						// JSON array.
						String jsonData = new String(responseBody,
								getCharset());
						JSONArray json = new JSONArray(
								jsonData);
						Object obj = parseResult(json);
						if (obj == null) {
							if (callback != null) {
								callback.onError(-1, "数据解析出错");
							}
						} else {
							if (json != null && json.length() > 0){
								// A state of 400 in the first element is only logged with the
								// request body; the outcome still follows the pair's code.
								if(json.optJSONObject(0).optInt("state")== 400){
									Log.e("TAG", "登录过期提示 : " + body);
								}
							}
							// Example: (200, list) reaches onSuccess2 as the whole pair; (500,
							// "busy") gives onError(500, "busy"); (500, a non-String) gives
							// onError with the generic parse-error text. A result that is not a
							// KeyValuePair throws ClassCastException, which the catch below
							// reports as a parse error.
							KeyValuePair<Integer, Object> result = (KeyValuePair<Integer, Object>) obj;
							if (result != null && result.first == 200) {
								if (callback != null){
									// Exceptions from onSuccess2 are caught here, so they are not
									// reported as parse errors through onError.
									try{
										callback.onSuccess2(obj);
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							} else {
								if (callback != null){
									if(result.second != null && result.second instanceof String){
										callback.onError(result.first, (String)result.second);
									}else{
										callback.onError(result.first, "数据解析出错");
									}
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						if (callback != null){
							callback.onError(-1, "数据解析出错");
						}
					}
				} else {
					// A success callback with a code other than 200 is passed to onError with the
					// network error text.
					if (callback != null)
						callback.onError(statusCode, "网络请求错误！");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (mCancel) {
					return;
				}
				if (callback != null)
					callback.onError(statusCode, "网络请求错误！");
			}
		});
	}
	public interface ResultCallback {
		public void onSuccess2(Object result);
		public void onError(int errorCode, String msg);
	}
	public void setCancel(boolean cancel){
		mCancel = cancel;
	}
}
