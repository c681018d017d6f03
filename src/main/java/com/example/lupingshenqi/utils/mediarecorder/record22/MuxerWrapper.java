/*
 * Wraps android.media.MediaMuxer through reflection to write an MPEG-4 file at a path. Each
 * encoder registers its output format with addTrack and then writes encoded samples. start()
 * starts the muxer only once trackCount reaches the count given to the constructor, and stop()
 * stops and releases it. Every public method except the constructor is synchronized, so calls from
 * several encoders do not interleave.
 */
package com.example.lupingshenqi.utils.mediarecorder.record22;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

/**
 * .mp4制作混合器
 */
public class MuxerWrapper {
    private Object muxer;

    private int trackCount;

    /**
     * Number of tracks that must be added before start() starts the muxer. With two encoders,
     * start() returns false after the first addTrack and true after the second.
     */
    private int expectedTrackCount;

    private boolean started;

    private Class<?> muxerClass;

    public MuxerWrapper(String path, int trackCount) {
        try {
            this.started = false;
            this.muxerClass = Class.forName("android.media.MediaMuxer");

            Class[] parameterTypes = new Class[]{String.class, int.class};

            Object[] constructParams = {path, MuxerOutputFormat.getMpeg4Format()};

            Constructor constructor = muxerClass.getConstructor(parameterTypes);
            // On failure the trace is printed and muxer stays null, but expectedTrackCount is
            // still set.
            this.muxer = constructor.newInstance(constructParams);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.expectedTrackCount = trackCount;
    }

    public synchronized int addTrack(Object format) {
        int index = 0;

        // MediaMuxer accepts tracks only before it starts, so a late format change is refused
        // here.
        if (this.started) {
            throw new IllegalStateException("muxer already started");
        }
        try {
            Method method = this.muxerClass.getMethod("addTrack", new Class[]{MediaFormatWrapper.getMediaFormatClass()});

            index = (Integer) method.invoke(this.muxer, new Object[]{format});
        } catch (Exception ex) {
            throw new IllegalStateException("muxer can not addTrack");
        }
        // Counted only after MediaMuxer has accepted the track.
        this.trackCount += 1;
        return index;
    }

    public synchronized void writeSampleData(int index, ByteBuffer byteBuf, Object bufferInfo) {
        try {
            // Errors, including writes made before start(), are printed and not rethrown, so
            // encoding goes on.
            Method method = this.muxerClass.getMethod("writeSampleData", new Class[]{int.class, ByteBuffer.class, BufferInfoWrapper.getBufferInfoClass()});

            method.invoke(this.muxer, new Object[]{index, byteBuf, bufferInfo});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized boolean isStarted() {
        return this.started;
    }

    /**
     * Returns false without touching the muxer until every expected track is added, so callers can
     * call it repeatedly; once started it returns true without starting the muxer again.
     */
    public synchronized boolean start() {
        if (!this.started && this.trackCount == this.expectedTrackCount) {
            try {
                Method method = this.muxerClass.getMethod("start");

                method.invoke(this.muxer);
            } catch (Exception ex) {
                throw new IllegalStateException("muxer can not be init");
            }
            this.started = true;
        }
        return this.started;
    }

    /**
     * Stop comes before release; a muxer that never started cannot stop but is still released.
     * muxer is then null, so later calls do nothing.
     */
    public synchronized void stop() {
        if (this.muxer != null) {
            try {
                Method stopMethod = muxerClass.getMethod("stop");
                stopMethod.invoke(muxer);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                Method releaseMethod = muxerClass.getMethod("release");
                releaseMethod.invoke(muxer);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.muxer = null;
        }
    }
}
