/*
 * Drives screen recording through an executable named vexec in the app's files directory, run via
 * su. startRecord launches it on a worker thread and waits for a ready line. It then writes the
 * recording parameters one per line to the process's stdin and reads back a status; stopRecord
 * writes a stop line to the same stream. The state field tracks this lifecycle and gates restarts,
 * and results reach the listener by posting to the given Handler. Call init or checkFilePermission
 * first so execPath is set, and call setRotation and setVoiceEnable beforehand for their values to
 * be sent.
 */
package com.example.lupingshenqi.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.example.lupingshenqi.utils.mediarecorder.VideoRecorder;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class VideoAssist {
    /**
     * Empty until init or checkFilePermission sets it; startRecord passes it to su -c.
     */
    private String execPath = "";
    private String savePath;
    private int width;
    private int height;
    private int rotation = 0;
    /**
     * Sent as the third parameter line: "m" when the video_volumn_switch preference is on, "x"
     * otherwise, as set by setVoiceEnable.
     */
    private String voiceFlag = "m";
    private Context context;
    private PreferenceHelper settings;
    /**
     * Replaced by the encoder preference in startRecord when that is non-empty. Only "video_gpu"
     * makes the GPU line be sent.
     */
    private String encoderType = "CPU";

    /**
     * Reset to 3000000 on each start and lowered by the clarity preference before being sent.
     */
    private String bitrate = "3000000";
    private String encoderCode = "-2";

    /**
     * Created by the worker thread once the process starts. stopRecord writes to it, so stopping
     * before that point sends nothing.
     */
    private DataOutputStream commandWriter = null;
    private DataInputStream responseReader = null;
    private Process process;

    // 结束录屏时，需要结束Process,那么就需要一个标志表示不同的状态
    private int state = -1;
    public static final int STATE_NONE = -1;      // 初始状态
    public static final int STATE_WAIT = 0;       // 正在等待初始化
    public static final int STATE_READY = 1;      // 已经完成初始化,准备录制
    public static final int STATE_RECORDING = 2;  // 已进入录制
    public static final int STATE_END = 3;        // 已经结束录屏
    public static final int STATE_ERROR = 4;    // 录屏时发生错误

    private Handler handler;
    /**
     * Every callback is posted to handler, so it runs on the handler's thread, and it is skipped
     * when the listener is null.
     */
    private VideoRecorder.RecorderCallback listener;

    public VideoAssist(Context context, Handler handler, VideoRecorder.RecorderCallback listener) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;
        this.settings = new PreferenceHelper();
    }

    /**
     * Only prepares the files directory, hands the vexec path and SDK level to
     * FileUtils.applyPermissions and returns its result.
     */
    public static boolean global_init(final Context context) {
        context.getFilesDir().mkdirs();
        String execPath = context.getFilesDir().getPath() + "/vexec";
        return FileUtils.applyPermissions(context, Build.VERSION.SDK_INT, execPath);
    }


    /**
     * Reuses an existing binary and only re-marks it executable (for its owner only, as root runs
     * it); returns false when the chmod command cannot run.
     */
    public boolean checkFilePermission() {
        context.getFilesDir().mkdirs();
        execPath = context.getFilesDir().getPath() + "/vexec";
        File exec = new File(execPath);
        if (exec.exists()) {
            return null != FileUtils.runCommand("chmod 700 " + execPath);
        }

        // When the file is absent, FileUtils.applyPermissions must succeed first; && skips the
        // chmod if it returns false.
        return FileUtils.applyPermissions(context, Build.VERSION.SDK_INT, execPath)
                && (null != FileUtils.runCommand("chmod 700 " + execPath));
    }

    public String getSavedPath() {
        return savePath;
    }

    public boolean init(int width, int height, String path) {
        this.width = width;
        this.height = height;
        this.savePath = path;
        // Sets execPath without checking the file, so startRecord can run without
        // checkFilePermission. Always returns true.
        execPath = context.getFilesDir().getPath() + "/vexec";
        return true;
    }

    public void setRotation(int degree) {
        this.rotation = degree;
    }

    public void setVoiceEnable() {
        // Read at call time. The default is on, so with no stored preference "m" is kept.
        boolean enableVoice = settings.getBoolean("video_volumn_switch", true);
        if (enableVoice)
            voiceFlag = "m";
        else
            voiceFlag = "x";
    }

    public boolean startRecord() {
        // A new run starts only from NONE, END or ERROR. While the state is WAIT, READY or
        // RECORDING the call does nothing, and it returns true either way.
        if (state == STATE_NONE || state == STATE_END || state == STATE_ERROR) {
            // The state becomes WAIT before the thread starts, so a second call right after this
            // one is ignored.
            state = STATE_WAIT;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The executable runs through su. Its stdout is read line by line, and its
                        // stdin receives the parameters.
                        process = Runtime.getRuntime().exec("su -c " + execPath);
                        if (process != null)
                            Log.i("TAG", "mProcess is not null");
                        else
                            Log.i("TAG", "mProcess is null");
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(process.getInputStream()));

                        commandWriter = new DataOutputStream(process.getOutputStream());

                        StringBuffer logInfo = new StringBuffer();
                        logInfo.append("mExec:" + execPath);
                        Log.i("TAG", "mExec:" + execPath);
                        commandWriter.flush();
                        String readline;
                        // The first line is expected to be "ready"; only then does the state
                        // become READY and the countdown text get posted. Any other line leaves
                        // the state at WAIT, yet the parameters below are still written.
                        readline = reader.readLine();
                        Log.i("TAG", "READ:" + readline);
                        if (!StrUtils.isStringEmpty(readline)) {
                            if (readline.equals("ready")) {
                                state = STATE_READY;
                                HandlerUtils.post(handler, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null)
                                            listener.onCountdown("正在启动录屏");
                                    }
                                });
                            }
                        }
                        // The parameters follow one per line in a fixed order: save path,
                        // rotation, voice flag, height, width, two zeros, frame number, GPU or
                        // CPU, RGBA, bitrate, 16000, encoder code and a final zero. Reordering or
                        // dropping a line changes which value lands at each position of the
                        // stream.
                        commandWriter.writeBytes(savePath + "\n");
                        logInfo.append("mSavePath:" + savePath);
                        logInfo.append("\n");
                        Log.i("TAG", savePath + "\n");

                        commandWriter.writeBytes(rotation + "\n");
                        logInfo.append("mRotation:" + rotation);
                        logInfo.append("\n");
                        Log.i("TAG", "mRotation:" + rotation);
                        commandWriter.writeBytes(voiceFlag + "\n");
                        logInfo.append("mVoice:" + voiceFlag);
                        logInfo.append("\n");
                        Log.i("TAG", "mVoice:" + voiceFlag);
                        /*width height*/
                        String clear = settings.getString("video_clear_level", "clear");
                        // Bitrate starts at 3000000 and stays there for any clarity value other
                        // than "clear" or "normal".
                        bitrate = "3000000";
                        if (clear.equals("clear")) {
                            // Each side is capped on its own, with the larger cap going to the
                            // longer side. Example: a 1080 by 1920 portrait screen becomes 540 by
                            // 960 with bitrate 2000000 at "clear", or 320 by 480 with 1000000 at
                            // "normal". The caps write back to the fields, so a later run reuses
                            // them unless init is called again.
                            if (height > width) {
                                if (height > 960)
                                    height = 960;
                                if (width > 540)
                                    width = 540;
                            } else {
                                if (height > 540)
                                    height = 540;
                                if (width > 960)
                                    width = 960;
                            }
                            bitrate = "2000000";
                        } else if (clear.equals("normal")) {
                            if (height > width) {
                                if (height > 480)
                                    height = 480;
                                if (width > 320)
                                    width = 320;
                            } else {
                                if (height > 320)
                                    height = 320;
                                if (width > 480)
                                    width = 480;
                            }
                            bitrate = "1000000";
                        }

                        // Height is written before width.
                        commandWriter.writeBytes(height + "\n");
                        logInfo.append("mHeight:" + height);
                        logInfo.append("\n");
                        Log.i("TAG", "mHeight:" + height);
                        commandWriter.writeBytes(width + "\n");
                        logInfo.append("mWidth:" + width);
                        logInfo.append("\n");
                        Log.i("TAG", "mWidth:" + width);
                        commandWriter.writeBytes("0" + "\n");
                        logInfo.append("0" + "\n");
                        Log.i("TAG", "0" + "\n");
                        commandWriter.writeBytes("0" + "\n");
                        logInfo.append("0" + "\n");
                        Log.i("TAG", "0" + "\n");
                        String encoder = "";
                        // API 18 and up default to the GPU choice, and older versions default to
                        // CPU; a stored preference overrides either default.
                        if (Build.VERSION.SDK_INT >= 18)
                            encoder = settings.getString("video_rec_way", "video_gpu");
                        else
                            encoder = settings.getString("video_rec_way", "video_cpu");

                        if (encoder != null && encoder.length() > 0) {
                            encoderType = encoder;
                        }
                        // encoderCode is "-2" only for exactly "video_cpu". Any other value,
                        // including an unknown one, gives "2".
                        if ("video_cpu".equals(encoder)) {
                            encoderCode = "-2";
                        } else {
                            encoderCode = "2";
                        }

                        int frameNum = 12;
                        commandWriter.writeBytes(frameNum + "\n");
                        logInfo.append("frameNum:" + frameNum);
                        logInfo.append("\n");
                        Log.i("TAG", "frameNum:" + frameNum);
                        // GPU is sent only when encoderType is exactly "video_gpu". Anything else,
                        // including the initial "CPU", sends CPU.
                        if (encoderType.equals("video_gpu")) {
                            commandWriter.writeBytes("GPU" + "\n");
                            logInfo.append("GPU" + "\n");
                            Log.i("TAG", "GPU" + "\n");
                        } else {
                            commandWriter.writeBytes("CPU" + "\n");
                            logInfo.append("CPU" + "\n");
                            Log.i("TAG", "CPU" + "\n");
                        }
                        commandWriter.writeBytes("RGBA" + "\n");
                        logInfo.append("RGBA" + "\n");
                        Log.i("TAG", "RGBA" + "\n");
                        commandWriter.writeBytes(bitrate + "\n");
                        logInfo.append("mBitrate:" + bitrate);
                        logInfo.append("\n");
                        Log.i("TAG", "mBitrate:" + bitrate);
                        commandWriter.writeBytes(16000 + "\n");
                        logInfo.append(16000 + "\n");
                        Log.i("TAG", "16000" + "\n");
                        commandWriter.writeBytes(encoderCode + "\n");
                        logInfo.append("mEncoder:" + encoderCode);
                        logInfo.append("\n");
                        Log.i("TAG", "mEncoder:" + encoderCode);
                        commandWriter.writeBytes("0" + "\n");
                        logInfo.append("0" + "\n");
                        Log.i("TAG", "0" + "\n");

                        commandWriter.flush();
                        // Two lines are read and discarded. The third must be "recording" to mark
                        // the run as started; otherwise the process is destroyed and an error is
                        // posted.
                        reader.readLine();
                        reader.readLine();
                        readline = reader.readLine();
                        Log.i("TAG", "READ:" + readline);
                        if (("recording").equals(readline)) {
                            state = STATE_RECORDING;
                            HandlerUtils.post(handler, new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onStarted();
                                }
                            });
                        } else {
                            state = STATE_ERROR;
                            process.destroy();
                            HandlerUtils.post(handler, new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onError("启动录屏失败，请重试");
                                }
                            });
                        }

                    } catch (final IOException e) {
                        // An I/O failure anywhere in the exchange sets ERROR, destroys the process
                        // if one was created and posts an error, so a later startRecord can run
                        // again.
                        state = STATE_ERROR;
                        if (process != null)
                            process.destroy();
                        HandlerUtils.post(handler, new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onError("启动录屏失败，请重试！");
                            }
                        });

                    }
                }
            }).start();
        }
        return true;
    }

    public boolean stopRecord() {
        try {
            // The state becomes END before anything is written, so startRecord may start a new run
            // even when sending stop fails.
            state = STATE_END;
            if (commandWriter != null) {
                // A single stop line is sent and the stream is closed. The method returns false if
                // that throws, and true otherwise, including when no stream exists yet.
                commandWriter.writeBytes("stop" + "\n");
                commandWriter.flush();
                commandWriter.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
