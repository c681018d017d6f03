/*
 * Records the screen on API 22 and later by encoding the frames itself. A virtual display draws
 * into SurfaceEncoder's input surface, an optional AudioEncoder adds sound, and MuxerWrapper
 * writes both to the save path. The class is the encoders' EncoderCallback: it adds tracks, writes
 * samples and supplies timestamps. startRecord builds the encoders, then requests the projection
 * the same way VideoRecorderFor21 does. 3 seconds after the projection arrives, the display is
 * created and a worker thread drains the encoders until stopRecord sets stopRequested; the worker
 * then flushes end of stream, releases everything and posts onStopped.
 */
package com.example.lupingshenqi.utils.mediarecorder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.utils.HandlerUtils;
import com.example.lupingshenqi.utils.PreferenceHelper;
import com.example.lupingshenqi.utils.ReflectUtils;
import com.example.lupingshenqi.utils.ToastUtils;
import com.example.lupingshenqi.utils.mediarecorder.record22.AudioEncoder;
import com.example.lupingshenqi.utils.mediarecorder.record22.EncoderCallback;
import com.example.lupingshenqi.utils.mediarecorder.record22.MuxerWrapper;
import com.example.lupingshenqi.utils.mediarecorder.record22.SurfaceEncoder;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

public class VideoRecorderFor22 extends VideoRecorder implements EncoderCallback {

    public static final int RECORDER_REQUEST_CODE = 1;

    private int displayWidth;
    private int displayHeight;
    private int densityDpi;
    private int bitRate;
    /**
     * Volatile because stopRecord writes it from the caller's thread while the worker loop reads
     * it.
     */
    private volatile boolean stopRequested;
    /**
     * Zero means unset; the first getStartTimeNs call fixes it.
     */
    private long startTimeNs;
    private boolean audioEnabled = true;

    private SurfaceEncoder surfaceEncoder;
    private AudioEncoder audioEncoder;
    private MuxerWrapper muxer;
    private Object projectionManager = null;
    private Object virtualDisplay = null;

    public VideoRecorderFor22(Context context, Handler handler, RecorderCallback callback) {
        super(context, handler, callback);
    }
    
    @Override
    public void init () {
    	
    }

    /*
     * 设置编码器
     */
    private void drainSurfaceEncoder(boolean endOfStream) {
        if (surfaceEncoder != null) {
            surfaceEncoder.drain(endOfStream);
        }
    }

    private void encodeAudio(boolean endOfStream) {
        if (audioEncoder != null) {
            audioEncoder.readAndEncode(endOfStream);
        }
    }

    /*
     * 创建视频
     */
    private boolean createVirtualDisplay() {
        boolean shouldStop = false;

        try {
            Surface surface = surfaceEncoder.getInputSurface();
            Class callbackClass = Class.forName("android.hardware.display.VirtualDisplay$Callback");

            Method createVirtualDisplay = projectionManager.getClass().
                    getMethod("createVirtualDisplay", String.class, int.class,
                            int.class, int.class, int.class, Surface.class,
                            callbackClass, Handler.class);

            Object autoMirrorFlag = ReflectUtils.getStaticField("android.hardware.display.DisplayManager",
                    "VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR");
            int virtualDisplayFlags = Integer.parseInt(autoMirrorFlag.toString());

            virtualDisplay = createVirtualDisplay.invoke(projectionManager, "dbsq",
                    displayWidth, displayHeight, densityDpi, virtualDisplayFlags, surface, null, null);

        } catch (Exception e) {
            e.printStackTrace();
            shouldStop = true;
        }
        return shouldStop;
    }

    /*
     * 释放资源
     */
    private void releaseResources() {
    	try {
    		if (audioEncoder != null) {
				audioEncoder.stop();
				audioEncoder = null;
			}
    		if (surfaceEncoder != null) {
    			surfaceEncoder.release();
    			surfaceEncoder = null;
    		}
    		if (muxer != null) {
    			muxer.stop();
    			muxer = null;
    		}
    		if (virtualDisplay != null) {
				virtualDisplay.getClass().
                        getMethod("release").
                        invoke(virtualDisplay);
				virtualDisplay = null;
			}
    		
    		if (projectionManager != null) {
    			projectionManager.getClass().
    			getMethod("stop").
        		invoke(projectionManager);
    			projectionManager = null;
    		}
    	} catch (Exception e) {
    		projectionManager = null;
			virtualDisplay = null;
		}
    }

    /*
     * 开始录屏
     */
	@Override
	public void startRecord(int width, int height, int densityDpi, final String savePath) {
		this.displayHeight = height;
		this.displayWidth = width;
		this.outputPath = savePath;
		this.densityDpi = densityDpi;
		
		// Runs before the encoders are built so they get the capped size and bit rate.
		this.updateVideoConfig();
		try {
            this.surfaceEncoder = new SurfaceEncoder(displayWidth, displayHeight, bitRate);
            surfaceEncoder.setCallback(this);
            if (audioEnabled) {
                audioEncoder = new AudioEncoder();
                audioEncoder.setCallback(this);
                // The second argument is 2 when audio is enabled and 1 otherwise, matching the
                // number of encoders that will add tracks.
                muxer = new MuxerWrapper(savePath, 2);
            } else {
                muxer = new MuxerWrapper(savePath, 1);
            }
		} catch (IllegalStateException e) {
			// An encoder that cannot be set up (the microphone refused, say) would record nothing.
			releaseResources();
			if (callback != null) {
				callback.onError(context.getString(R.string.toast_video_fail));
			}
			return;
		}
        
        // Same handshake as VideoRecorderFor21: the counter is incremented first so
        // RequestSRCPerActivity's decrement allows the permission request, and the single listener
        // is replaced.
        ProjectionHelper.incrementStartCount();
        ProjectionHelper.setListener(new ProjectionHelper.ProjectionListener() {
			
			@Override
			public void onProjectionReady(Object projection) {
				projectionManager = projection;
				HandlerUtils.postDelayed(handler, new Runnable() {
					public void run() {
						boolean shouldStop = createVirtualDisplay();
						if (!shouldStop) {
							// Calls the one-argument overload, which starts the worker loop on its
							// own thread and returns at once, so onStarted follows immediately.
							startRecord(savePath);
							if (callback != null) {
								callback.onStarted();
							}
						} else {
							releaseResources();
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
				// The encoders (the microphone among them) started above; nothing will record.
				releaseResources();
				if (callback != null) {
					callback.onError(context.getString(R.string.toast_video_fail));
				}
			}
		});
        Log.v(TAG, "startActivity RequestSCR");
        Intent intent = new Intent(context, RequestSRCPerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

    /*
     * 停止录屏
     */
	@Override
	public void stopRecord() {
		// Only sets the flag; draining, release and onStopped happen later on the worker thread. A
		// call made before the worker starts is cleared when startRecord(String) resets the flag.
		stopRequested = true;
	}

	public void startRecord(String path) {
		stopRequested = false;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
                // Busy-polls both encoders without sleeping; each pass drains the video output,
                // then reads and encodes audio.
                while (!stopRequested) {
                    drainSurfaceEncoder(false);
                    encodeAudio(false);
                }
                // stop
                drainSurfaceEncoder(true);
                encodeAudio(true);
                releaseResources();
                // Posted so the callback and toast run on the handler's thread rather than on the
                // worker.
                HandlerUtils.post(handler, new Runnable() {
					
					@Override
					public void run() {
				        if (callback != null) {
				        	callback.onStopped();
						}
						// Posted after onStopped: the tools' stop removes their counter message (what
						// 0), which would also remove a runnable posted before it.
						ToastUtils.show(handler, context, context.getString(R.string.toast_video_save_path), Toast.LENGTH_LONG);
					}
				});
			}
		}).start();
	}

	@Override
	public int addTrack(Object mediaFormat) {
		// The muxer start is attempted after every added track, and writeSampleData skips samples
		// while isStarted is false.
		int trackIndex = muxer.addTrack(mediaFormat);
        muxer.start();
		return trackIndex;
	}

	@Override
	public void writeSampleData(int trackIndex, ByteBuffer byteBuf,
			Object bufferInfo) {
		if (muxer.isStarted()) {
            muxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        }
	}

	@Override
	public boolean isStart() {
		return muxer.isStarted();
	}

	@Override
	public long getStartTimeNs() {
		// Set lazily on first use, so every later caller gets the same base time.
		if (startTimeNs == 0) {
            startTimeNs = System.nanoTime();
        }
        return startTimeNs;
	}

	@Override
	public long getCurrentTime() {
		// Converts nanoTime to microseconds; for example, 5,000,000,000 ns gives 5,000,000.
		return System.nanoTime() / 1000;
	}

	/**
	 * Uses the same size caps as VideoRecorderFor21 but decimal bit rates: 4,000,000 for any other
	 * mode, 2,000,000 for "clear" and 1,000,000 for "normal", and the bit rate is reset on every
	 * call. For example, 1920x1080 landscape under "clear" becomes 960x540 at 2,000,000 bps.
	 */
	public void updateVideoConfig() {
		// 得到录像模式
		PreferenceHelper mSettings = new PreferenceHelper();
		String videoModel = mSettings.getString("video_clear_level", "clear");
		this.bitRate = 4 * 1000 * 1000;
		if (videoModel.equals("clear")) { // 得到录像模式，这里是高清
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
			this.bitRate = 2 * 1000 * 1000;
		} else if (videoModel.equals("normal")) {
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
			this.bitRate = 1 * 1000 * 1000;
		}
		Log.v(TAG, "mDisplayWidth:" + displayWidth + " mDisplayHeight:"
				+ displayHeight);
		// Audio defaults to on; startRecord reads this value right after the call to decide
		// whether to build an AudioEncoder.
		this.audioEnabled = mSettings.getBoolean("video_volumn_switch", true);
	}
}
