/*
 * Defines the common base for the screen recorders. It stores the context, handler and callback
 * that subclasses use, and its factory chooses the implementation by API level. Callers call
 * startRecord and later stopRecord, and progress and results come back through RecorderCallback.
 */
package com.example.lupingshenqi.utils.mediarecorder;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

public abstract class VideoRecorder {
	
	protected static final String TAG = VideoRecorder.class.getName();
	
	protected Context context;
	protected Handler handler;
	protected RecorderCallback callback;
    /**
     * Set by each subclass's startRecord to the save path.
     */
    protected String outputPath;

	public VideoRecorder(Context context, Handler handler, RecorderCallback callback) {
		this.context = context;
		this.callback = callback;
		this.handler = handler;
	}
	
	/*
     * 根据API版本来获得
     */
    public static VideoRecorder createVideoRecorder(Context context, Handler handler, RecorderCallback callback) {
    	// API 22 and up gets VideoRecorderFor22, API 21 gets VideoRecorderFor21, and anything
    	// older gets LegacyVideoRecorder.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
    		return new VideoRecorderFor22(context, handler, callback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	return new VideoRecorderFor21(context, handler, callback);
        } else {
        	return new LegacyVideoRecorder(context, handler, callback);
        }
    }
	
	public abstract void init();

    public abstract void startRecord(int width, int height, int densityDpi, String savePath);

    public abstract void stopRecord();
    
    public interface RecorderCallback {
    	void onStarted();
        void onStopped();
        void onWarning(String warnMsg);
        void onError(String errorMsg);
        void onCountdown(String text);
    }
}
