/*
 * Encodes video drawn into an input Surface to H.264 with the reflective MediaCodecWrapper and
 * hands each encoded buffer to an EncoderCallback. The constructor configures and starts the codec
 * and creates the Surface. The caller draws into getInputSurface(), sets the callback, and calls
 * drain(false) repeatedly to move output to the callback. drain(true) signals end of input and
 * keeps polling until the end-of-stream buffer; after that, release() frees the codec and the
 * Surface.
 */
package com.example.lupingshenqi.utils.mediarecorder.record22;

import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * 录制MP4视频，我们都是先编码，然后把编码好的数据，加入到mediamuxer，然后生成MP4，
 */
public class SurfaceEncoder {
    private Surface inputSurface;
    /**
     * Set by the first output format change, and -1 until then.
     */
    private int trackIndex;
    private EncoderCallback callback;
    /**
     * Last timestamp given to the callback; each new one must be greater.
     */
    private long lastPresentationTimeUs;
    private MediaCodecWrapper codec;

    /**
     * The codec is configured and started here. On failure, what was made is released and an
     * IllegalStateException is thrown.
     */
    public SurfaceEncoder(int width, int height, int videoBitrate) {
        configure(width, height, videoBitrate);
    }

    /**
     * MediaCodec配置
     *
     * @param width        视频宽度
     * @param height       视频高度
     * @param videoBitrate 比特流
     */
    private void configure(int width, int height, int videoBitrate) {
        try {
            this.trackIndex = -1;
            MediaFormatWrapper mediaFormat = MediaFormatWrapper.createVideoFormat("video/avc", width, height);
            mediaFormat.setInteger(MediaFormatWrapper.getKeyColorFormat(), MediaFormatWrapper.getColorFormatSurface());// 2130708361,
            mediaFormat.setInteger(MediaFormatWrapper.getKeyBitRate(), videoBitrate);
            // 24 frames per second, and KEY_I_FRAME_INTERVAL in seconds gives a key frame every 10
            // seconds.
            mediaFormat.setInteger(MediaFormatWrapper.getKeyFrameRate(), 24);
            mediaFormat.setInteger(MediaFormatWrapper.getKeyIFrameInterval(), 10);

            this.codec = MediaCodecWrapper.create("video/avc");
            this.codec.configure(mediaFormat.getFormat(), null, null, MediaCodecWrapper.getConfigureFlagEncode());
            // createInputSurface is valid only between configure and start, so this order is
            // fixed.
            this.inputSurface = this.codec.createInputSurface();
            this.codec.start();
        } catch (Exception ex) {
            // release() copes with a null codec or surface, so it can undo a partial setup.
            release();
            throw new IllegalStateException(ex);
        }
    }

    public Surface getInputSurface() {
        return this.inputSurface;
    }

    public void setCallback(EncoderCallback callback) {
        this.callback = callback;
    }

    public void drain(boolean end) {
        try {
            if (end) {
                // With Surface input there is no buffer to flag, so end of stream is signalled on
                // the codec itself.
                this.codec.signalEndOfInputStream();
            }
            do {
                BufferInfoWrapper bufferInfoWrapper = new BufferInfoWrapper();
                int encoderIndex = this.codec.dequeueOutputBuffer(bufferInfoWrapper.getBufferInfo(), 10000L);

                // When not ending, drain waits 10 ms and returns so frames can keep arriving. When
                // ending, it polls again until the end-of-stream buffer appears.
                if (encoderIndex == MediaCodecWrapper.getInfoTryAgainLater()) {
                    if (!end) {
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        return;
                    }
                } else {
                    // A buffers-changed code is ignored, and the loop polls again.
                    if (encoderIndex != MediaCodecWrapper.getInfoOutputBuffersChanged()) {
                        if (encoderIndex == MediaCodecWrapper.getInfoOutputFormatChanged()) {
                            // Once the callback reports the muxer as started, no track can be
                            // added, so a format change at that point is refused.
                            if (this.callback.isStart()) {
                                throw new RuntimeException("format changed twice");
                            }
                            Object outputFormat = this.codec.getOutputFormat();
                            this.trackIndex = this.callback.addTrack(outputFormat);
                        } else if (encoderIndex >= 0) {
                            this.callback.getStartTimeNs();
                            ByteBuffer encoderOutputBuffer = this.codec.getOutputBuffer(encoderIndex);

                            if (encoderOutputBuffer == null) {
                                throw new RuntimeException("encoderOutputBuffer " + encoderIndex + " was null");
                            }

                            // Codec-config buffers get size 0, so they are released without being
                            // written as samples.
                            if ((bufferInfoWrapper.getFlags() & MediaCodecWrapper.getBufferFlagCodecConfig()) != 0) {
                                bufferInfoWrapper.setSize(0);
                            }

                            if (bufferInfoWrapper.getSize() != 0) {

                                encoderOutputBuffer.position(bufferInfoWrapper.getOffset());
                                encoderOutputBuffer.limit(bufferInfoWrapper.getOffset() + bufferInfoWrapper.getSize());

                                // Same rule as the audio encoder: a clock of 500,000 after a last
                                // stamp of 600,000 gives 609,643.
                                long currentTimeMicros = this.callback.getCurrentTime();
                                if (currentTimeMicros <= this.lastPresentationTimeUs) {
                                    bufferInfoWrapper.setPresentationTimeUs(this.lastPresentationTimeUs + 9643L);
                                } else {
                                    bufferInfoWrapper.setPresentationTimeUs(currentTimeMicros);
                                }
                                this.lastPresentationTimeUs = bufferInfoWrapper.getPresentationTimeUs();

                                this.callback.writeSampleData(this.trackIndex, encoderOutputBuffer, bufferInfoWrapper.getBufferInfo());
                            }

                            // Every dequeued buffer is released, whether written or not. A buffer
                            // flagged end-of-stream ends drain.
                            this.codec.releaseOutputBuffer(encoderIndex, false);
                            if ((bufferInfoWrapper.getFlags() & MediaCodecWrapper.getBufferFlagEndOfStream()) != 0) {
                                return;
                            }
                        }
                    }
                }
            } while (true);
        } catch (Exception ex) {
            // Any exception is printed and ends this drain call.
            ex.printStackTrace();
        }
    }

    public void release() {
        // Stop and release are guarded separately, and the Surface is released after the codec.
        // Each field is nulled, so repeat calls do nothing.
        if (this.codec != null) {
            try {
                this.codec.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                this.codec.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.codec = null;
        }
        if (this.inputSurface != null) {
            this.inputSurface.release();
            this.inputSurface = null;
        }
    }
}
