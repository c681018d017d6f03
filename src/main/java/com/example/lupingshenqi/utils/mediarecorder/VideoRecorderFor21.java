/*
 * Records the screen on API 21 with a MediaRecorder whose input surface backs a virtual display
 * that mirrors the screen, calling the platform classes through reflection. startRecord stores and
 * caps the size, creates the recorder, increments the ProjectionHelper counter, registers a
 * listener and launches RequestSRCPerActivity. When the projection arrives, the listener reports a
 * countdown and, 3 seconds later, prepares and starts the recorder. It then reports onStarted, or
 * releases everything and reports onError. stopRecord releases the display, recorder and
 * projection and reports onStopped.
 */
package com.example.lupingshenqi.utils.mediarecorder;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.utils.HandlerUtils;
import com.example.lupingshenqi.utils.PreferenceHelper;
import com.example.lupingshenqi.utils.ReflectUtils;
import com.example.lupingshenqi.utils.ToastUtils;

import java.lang.reflect.Method;

public class VideoRecorderFor21 extends VideoRecorder {

    /**
     * RequestSRCPerActivity launches the capture intent with this code and treats any other code
     * in its result as a failure.
     */
    public static final int RECORDER_REQUEST_CODE = 1;

    private int displayWidth;
    private int displayHeight;
    private int densityDpi;
    /**
     * Kept only when the quality preference is neither "clear" nor "normal": 3 * 1024 * 1024 =
     * 3145728 bits per second.
     */
    private int bitRate = 3 * 1024 * 1024; // 秒码率
    private boolean audioEnabled = true;

    /**
     * These three are held as Object and used only through reflection; startRecord, the projection
     * listener and prepareRecorder set them, and releaseRecorder clears them.
     */
    private Object mediaRecorder;
    private Object projectionManager = null;
    private Object virtualDisplay = null;

    public VideoRecorderFor21(Context context, Handler handler, RecorderCallback callback) {
        super(context, handler, callback);
    }
    
    @Override
    public void init () {
    	
    }

    /**
     * Configures the recorder in the order MediaRecorder requires: sources, then output format,
     * then encoders, size, file and bit rate, then prepare. Only after prepare does it take the
     * input surface, which becomes the virtual display's target. Audio source and audio encoder
     * are both skipped when audioEnabled is false. Any exception returns false, including the one
     * a null recorder causes, since the null check only logs.
     */
    private boolean prepareRecorder() {
        if (mediaRecorder == null) Log.v(TAG, "mRecorder is null");

        try {
            // reset returns a reused recorder to its initial state so the setters below are
            // accepted.
            mediaRecorder.getClass().getMethod("reset").invoke(mediaRecorder);

            if (audioEnabled) {
                mediaRecorder.getClass().
                        getMethod("setAudioSource", int.class).
                        invoke(mediaRecorder, MediaRecorder.AudioSource.MIC);
            }

            // The SURFACE constant is read by reflection and parsed from its string form into an
            // int.
            Object videoSource = ReflectUtils.getStaticField("android.media.MediaRecorder$VideoSource","SURFACE");
            int videoSourceInt = Integer.parseInt(videoSource.toString());
            mediaRecorder.getClass().
                    getMethod("setVideoSource", int.class).
                    invoke(mediaRecorder, videoSourceInt);
            mediaRecorder.getClass().
                    getMethod("setOutputFormat", int.class).
                    invoke(mediaRecorder, MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.getClass().
                    getMethod("setVideoFrameRate", int.class).
                    invoke(mediaRecorder, 12);

            if (audioEnabled) {
                mediaRecorder.getClass().
                        getMethod("setAudioEncoder", int.class).
                        invoke(mediaRecorder, MediaRecorder.AudioEncoder.DEFAULT);
            }

            mediaRecorder.getClass().
                    getMethod("setVideoEncoder", int.class).
                    invoke(mediaRecorder, MediaRecorder.VideoEncoder.H264);
            mediaRecorder.getClass().
                    getMethod("setVideoSize", int.class, int.class).
                    invoke(mediaRecorder, displayWidth, displayHeight);
            mediaRecorder.getClass().
                    getMethod("setOutputFile", String.class).
                    invoke(mediaRecorder, outputPath);
            mediaRecorder.getClass().
                    getMethod("setVideoEncodingBitRate", int.class).
                    invoke(mediaRecorder, bitRate);
            mediaRecorder.getClass().
                    getMethod("prepare").
                    invoke(mediaRecorder);

            Surface surface = (Surface) mediaRecorder.getClass().
                                                        getMethod("getSurface").
                                                        invoke(mediaRecorder);
            Class callbackClass = Class.forName("android.hardware.display.VirtualDisplay$Callback");

            Method createVirtualDisplay = projectionManager.getClass().
                    getMethod("createVirtualDisplay", String.class, int.class,
                            int.class, int.class, int.class, Surface.class,
                            callbackClass, Handler.class);

            Object autoMirrorFlag = ReflectUtils.getStaticField("android.hardware.display.DisplayManager",
                                        "VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR");
            int virtualDisplayFlags = Integer.parseInt(autoMirrorFlag.toString());

            // The display has the same size as the recorder's video and draws into its surface;
            // the auto-mirror flag makes it show the screen's content, and the callback and
            // handler are null.
            virtualDisplay = createVirtualDisplay.invoke(projectionManager, "dbsq",
                    displayWidth, displayHeight, densityDpi, virtualDisplayFlags, surface, null, null);

        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, String.valueOf(e.getMessage()));
            return false;
        }
        
        return true;
    }

    /**
     * Release order is display, then recorder, then projection, so no more frames are fed to a
     * stopped recorder; a recorder that never started cannot stop but is still released. Any other
     * exception nulls all three references.
     */
    private void releaseRecorder() {
    	try {
	    	if (virtualDisplay != null) {
				virtualDisplay.getClass().
								getMethod("release").
								invoke(virtualDisplay);
				virtualDisplay = null;
			}
	    	if (mediaRecorder != null) {
	    		try {
	    			mediaRecorder.getClass().
								getMethod("stop").
								invoke(mediaRecorder);
	    		} catch (Exception e) {
	    		}
	    		mediaRecorder.getClass().
								getMethod("release").
								invoke(mediaRecorder);
	    		mediaRecorder = null;
			}
	    	
	    	if (projectionManager != null) {
	    		projectionManager.getClass().
	    		getMethod("stop").invoke(projectionManager);
	    		projectionManager = null;
	    	}
	    } catch(Exception e) {
	    	projectionManager = null;
	    	mediaRecorder = null;
	    	virtualDisplay = null;
        }
    }
    
    /**
     * Returns whether start succeeded; the && in the listener means it runs only after
     * prepareRecorder returned true.
     */
    public boolean startRecorder() {
    	try {
    		mediaRecorder.getClass().
							getMethod("start").
							invoke(mediaRecorder);
    	} catch (Exception e) {
    		return false;
    	}
    	return true;
    }

    /*
     * 开始录屏
     */
	@Override
	public void startRecord(int width, int height, int densityDpi, String savePath) {
		this.displayHeight = height;
		this.displayWidth = width;
		this.outputPath = savePath;
		this.densityDpi = densityDpi;
		
		// Called before anything is created, so the capped size and bit rate are the values
		// prepareRecorder later applies.
		this.updateVideoConfig();
        mediaRecorder = new MediaRecorder();
        // Incremented before the activity starts, so its delayed decrement finds a pending start
        // and requests permission.
        ProjectionHelper.incrementStartCount();
        // Replaces any listener set earlier, since ProjectionHelper keeps only one.
        ProjectionHelper.setListener(new ProjectionHelper.ProjectionListener() {
			
			@Override
			public void onProjectionReady(Object projection) {
				projectionManager = projection;
				// The 3000 ms delay matches the countdown text sent right after posting; on
				// failure the display, recorder and projection are released before the error is
				// reported.
				HandlerUtils.postDelayed(handler, new Runnable() {
					public void run() {
						if (prepareRecorder() && startRecorder()) {
							if (callback != null) {
								callback.onStarted();
							}
						} else {
							releaseRecorder();
							if (callback != null) {
								callback.onError("未知错误，请尝试关闭碉堡后重启！");
							}
						}
					}
				}, 3000);
				if (callback != null) {
					callback.onCountdown("视频将在3秒内开始录制");
				}
			}
			
			@Override
			public void onFailed() {
				if (callback != null) {
					callback.onError(context.getString(R.string.toast_video_fail));
				}
			}
		});
        Log.v(TAG, "startActivity RequestSCR");
		Intent intent = new Intent(context, RequestSRCPerActivity.class);
		// Needed because Android requires a new task when an activity is started from a context
		// that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		context.startActivity(intent);
	}

    /*
     * 停止录屏
     */
	@Override
	public void stopRecord() {
		// Releases and reports onStopped even when the projection never arrived or starting
		// failed.
		releaseRecorder();
		ToastUtils.show(new Handler(), context, context.getString(R.string.toast_video_save_path), Toast.LENGTH_LONG);
		if (callback != null) {
			callback.onStopped();
		}
	}

	/**
	 * Caps each side independently according to the "video_clear_level" preference, which defaults
	 * to "clear", so the aspect ratio can change; a square size takes the landscape branch. For
	 * example, 1080x1920 portrait under "clear" becomes 540x960 at 2097152 bps, and 720x1280 under
	 * "normal" becomes 320x480 at 1048576 bps. Any other value leaves the size and bitRate
	 * unchanged.
	 */
	public void updateVideoConfig() {
		// 得到录像模式
		PreferenceHelper mSettings = new PreferenceHelper();
		String videoModel = mSettings.getString("video_clear_level", "clear");
		if (videoModel.equals("clear")) { // 得到录像模式，这里是高清
			this.bitRate = 2 * 1024 * 1024;
			if (displayHeight > displayWidth) { // 竖屏
				if (displayHeight > 960)
					displayHeight = 960;
				if (displayWidth > 540)
					displayWidth = 540;
			} else { // 横屏
				if (displayHeight > 540)
					displayHeight = 540;
				if (displayWidth > 960)
					displayWidth = 960;
			}

		} else if (videoModel.equals("normal")) {
			this.bitRate = 1 * 1024 * 1024;
			if (displayHeight > displayWidth) { // 竖屏
				if (displayHeight > 480)
					displayHeight = 480;
				if (displayWidth > 320)
					displayWidth = 320;
			} else { // 横屏
				if (displayHeight > 320)
					displayHeight = 320;
				if (displayWidth > 480)
					displayWidth = 480;
			}
		}
		Log.v(TAG, "mDisplayWidth:" + displayWidth + " mDisplayHeight:"
				+ displayHeight);
		// Audio defaults to on and controls both audio calls in prepareRecorder.
		this.audioEnabled = mSettings.getBoolean("video_volumn_switch", true);
	}
}
