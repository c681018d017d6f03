/*
 * Drives the platform screenrecord tool through RootChecker.execCommand: setup builds the command
 * line, prepare ends any earlier run, start launches it and stop sends it SIGINT. setup must run
 * before start, since start uses whatever command holds at that moment.
 */
package com.example.lupingshenqi.utils;

import android.content.Context;
import android.os.Handler;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.root.RootChecker;
import com.example.lupingshenqi.utils.mediarecorder.VideoRecorder;

/**
 * 5.0 以下有 root 时用系统的 screenrecord（硬件编码）录屏
 */
public class GpuRecorder {
    private Context context;
    private String command;

    public GpuRecorder(Context context) {
        this.context = context;
    }

    public void setup(int width, int height, String savePath) {
        // For 720, 1280 and out.mp4 this gives "screenrecord --size 720x1280 out.mp4".
        command = "screenrecord --size " + width + "x" + height + " " + savePath;
    }

    public void prepare() {
        RootChecker.getInstance().execCommand("killall -2 screenrecord");
    }

    public void start() {
        // Copied to a final local so the thread runs the command as it was at start, even if setup
        // is called again.
        final String cmd = command;
        // A separate thread keeps execCommand off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RootChecker.getInstance().execCommand(cmd);
            }
        }).start();
    }

    /** 发送 SIGINT 让 screenrecord 写完文件后退出 */
    public void stop(Handler handler, final VideoRecorder.RecorderCallback callback) {
        // The kill runs on the caller's thread; its result is posted to the handler, which calls
        // onStopped, or onWarning with the unrooted-failure text, and does nothing without a
        // callback.
        final boolean stopped = RootChecker.getInstance().execCommand("killall -2 screenrecord");
        HandlerUtils.post(handler, new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (stopped) {
                    callback.onStopped();
                } else {
                    callback.onWarning(context.getString(R.string.toast_video_fail_for_unroot));
                }
            }
        });
    }
}
