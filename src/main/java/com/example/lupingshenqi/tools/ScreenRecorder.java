package com.example.lupingshenqi.tools;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.example.lupingshenqi.utils.ActivityDataUtils;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.Constants;
import com.example.lupingshenqi.utils.DensityUtil;
import com.example.lupingshenqi.utils.ToastUtils;
import com.example.lupingshenqi.utils.mediarecorder.VideoRecorder;

import java.io.File;

/**
 * Records the screen at its size and density into a new .mp4 file in the local video folder, and
 * reports start and stop to its RecordListener. The elapsed seconds are counted by the caller's
 * ticks through incrementElapsed.
 */
public class ScreenRecorder implements VideoRecorder.RecorderCallback {
    private Context context;
    private Handler handler;
    private VideoRecorder videoRecorder;
    private RecordListener listener;
    /**
     * True from startRecord until onStarted or the first onError.
     */
    private boolean starting;
    private boolean recording;
    private long elapsedSeconds;
    private String savePath;

    public interface RecordListener {
        void onPreStartRecord();

        void startRecordResult(boolean isSuccess);

        void stopRecordResult(boolean isSuccess);
    }

    public ScreenRecorder(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public void initRecorder() {
        if (videoRecorder == null) {
            // Created and initialised once, then reused for every recording.
            videoRecorder = VideoRecorder.createVideoRecorder(context, handler, this);
            videoRecorder.init();
        }
    }

    public void startRecord() {
        // A tap while a start is pending (the consent screen or the countdown) starts nothing.
        if (starting) {
            return;
        }
        initRecorder();
        if (listener != null) {
            listener.onPreStartRecord();
        }
        DisplayMetrics metrics = DensityUtil.getDisplayMetrics(context);
        File dir = new File(ActivityDataUtils.getLocalVideoPath(context));
        // An existing folder is fine here; mkdirs then simply returns false.
        dir.mkdirs();
        // Each start gets a new file named by the current timestamp.
        savePath = new File(dir, CommonHelper.getCurrentTimeStamp() + Constants.TYPE_MP4).getPath();
        elapsedSeconds = 0;
        // Set before the recorder is called, so an onError that arrives during startRecord is
        // still handled as a failed start.
        starting = true;
        videoRecorder.startRecord(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi, savePath);
    }

    // The recorder answers with onStopped (or onWarning) once it has stopped.
    public void stopRecord() {
        if (videoRecorder != null) {
            videoRecorder.stopRecord();
        }
    }

    public boolean isRecordingNow() {
        return recording;
    }

    public long getElapsedSeconds() {
        return elapsedSeconds;
    }

    public void incrementElapsed() {
        // Called once per tick, and the caller counts one tick as one second.
        elapsedSeconds++;
    }

    @Override
    public void onStarted() {
        // The pending start ends, so later errors are ignored and the next tap can start again.
        starting = false;
        recording = true;
        if (listener != null) {
            listener.startRecordResult(true);
        }
    }

    @Override
    public void onStopped() {
        recording = false;
        if (listener != null) {
            listener.stopRecordResult(true);
        }
    }

    @Override
    public void onWarning(String warnMsg) {
        ToastUtils.show(context, warnMsg);
        // Only a running recording is reported as stopped. A warning during a pending start only
        // shows the message.
        if (recording) {
            recording = false;
            if (listener != null) {
                listener.stopRecordResult(false);
            }
        }
    }

    @Override
    public void onError(String errorMsg) {
        // Errors count only while a start is pending; the first one ends that start.
        if (!starting) {
            return;
        }
        // Cleared first, so a second error for the same start is ignored.
        starting = false;
        ToastUtils.show(context, errorMsg);
        // Nothing was recorded into the file the start created.
        new File(savePath).delete();
        if (listener != null) {
            listener.startRecordResult(false);
        }
    }

    @Override
    public void onCountdown(String text) {
        ToastUtils.show(context, text);
    }
}
