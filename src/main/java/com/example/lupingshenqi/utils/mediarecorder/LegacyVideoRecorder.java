/*
 * Records the screen on devices older than Lollipop; VideoRecorder.createVideoRecorder picks this
 * class there. startRecord reads the "video_rec_way" preference and then takes one of two paths:
 * it drives GpuRecorder through setup, prepare and start, or it sets up VideoAssist with voice and
 * the current display rotation. stopRecord stops whichever engine that stored choice names, so it
 * depends on startRecord having run first.
 */
package com.example.lupingshenqi.utils.mediarecorder;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.GpuRecorder;
import com.example.lupingshenqi.utils.PreferenceHelper;
import com.example.lupingshenqi.utils.ToastUtils;
import com.example.lupingshenqi.utils.VideoAssist;

public class LegacyVideoRecorder extends VideoRecorder {

    private VideoAssist videoAssist;
    private GpuRecorder gpuRecorder;
    private PreferenceHelper settings;
    /**
     * Cached by startRecord and read again by stopRecord, so a preference change during recording
     * cannot make stop target the other engine.
     */
    private String recordWay;

    public LegacyVideoRecorder(Context context, Handler handler, RecorderCallback callback) {
        super(context, handler, callback);
        videoAssist = new VideoAssist(context, handler, callback);
        settings = new PreferenceHelper();
        gpuRecorder = new GpuRecorder(context);
    }
    
    @Override
    public void init () {
    	
    }

	@Override
	public void startRecord(int width, int height, int densityDpi, String savePath) {
		// The default empty string, like any value other than "video_gpu_2", selects the
		// VideoAssist path.
		recordWay = settings.getString("video_rec_way", "");
        if ("video_gpu_2".equals(recordWay)) {
            gpuRecorder.setup(width, height, savePath);
            gpuRecorder.prepare();
            gpuRecorder.start();
            if (callback != null) {
            	callback.onStarted();
            }
        } else {
            videoAssist.init(width, height, savePath);
            videoAssist.setVoiceEnable();
            int rotation = CommonHelper.getDisplayRotation(context);
            Log.v(TAG, "rotation:" + rotation);
            videoAssist.setRotation(rotation);
            videoAssist.startRecord();
        }
	}

	@Override
	public void stopRecord() {
		if ("video_gpu_2".equals(recordWay)) {
            gpuRecorder.stop(handler, callback);
        } else if (videoAssist.stopRecord()){
			ToastUtils.show(new Handler(), context, context.getString(R.string.toast_video_save_path), Toast.LENGTH_LONG);
	        if (callback != null) {
	        	callback.onStopped();
			}
        } else {
        	if (callback != null) {
	        	callback.onWarning(context.getString(R.string.toast_video_fail_for_unroot));
			}
        }
	}
}
