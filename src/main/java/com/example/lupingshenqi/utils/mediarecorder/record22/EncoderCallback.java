/*
 * Receiver for encoder output. Encoders add their track and write samples through it, and they
 * treat getCurrentTime as microseconds.
 */
package com.example.lupingshenqi.utils.mediarecorder.record22;

import java.nio.ByteBuffer;

public abstract interface EncoderCallback {
    public abstract int addTrack(Object format);

    public abstract void writeSampleData(int trackIndex, ByteBuffer buffer, Object bufferInfo);

    public abstract boolean isStart();

    public abstract long getStartTimeNs();

    public abstract long getCurrentTime();
}
