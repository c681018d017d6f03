/*
 * Captures mono 16-bit PCM from the microphone with AudioRecord, encodes it to AAC-LC through the
 * reflective MediaCodecWrapper, and passes each encoded buffer to an EncoderCallback. The
 * constructor calls start(), which picks a recorder configuration and then starts recording and
 * the codec. The caller must set the callback before calling readAndEncode repeatedly, because
 * feedInput and drainEncoder read times from it. Each readAndEncode reads one chunk, feedInput
 * queues it into one codec input buffer, and drainEncoder moves finished output to the callback
 * with strictly rising timestamps. Passing endOfStream true drains until the end-of-stream buffer,
 * and then stop() releases both the codec and the recorder.
 */
package com.example.lupingshenqi.utils.mediarecorder.record22;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;

public class AudioEncoder {
    /**
     * Zero until initAudioRecord finds a working configuration. Once sampleRate, audioFormat and
     * channelConfig are all set, later starts reuse them instead of probing again.
     */
    private int sampleRate = 0;
    private AudioRecord audioRecord;
    /**
     * Muxer track from callback.addTrack. start() resets it to -1, and drainEncoder treats any
     * other value at a format change as a second change.
     */
    private int trackIndex;
    private EncoderCallback callback;
    /**
     * Timestamp of the last buffer handed to the callback. It starts at 0 and start() does not
     * reset it, so every new stamp must exceed the previous one.
     */
    private long lastPresentationTimeUs;
    private MediaCodecWrapper codec;
    /**
     * Bytes reported by AudioRecord.getMinBufferSize for the chosen configuration. readAndEncode
     * reads five times this, and start() sizes the codec input to match.
     */
    private int minBufferSize;
    private int channelConfig;
    private int audioFormat;

    /**
     * Recording and the codec start as soon as the object is built. On failure, what was made is
     * released and an IllegalStateException is thrown.
     */
    public AudioEncoder() {
        start();
    }

    /**
     * 获取AAC数据
     *
     * @param endOfStream 是否结束标识
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchFieldException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    private void drainEncoder(boolean endOfStream) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        // Loops until the codec has nothing more for now (when not ending) or until a buffer
        // carrying the end-of-stream flag is released. A fresh BufferInfo is filled on each pass.
        while (true) {
            BufferInfoWrapper bufferInfoWrapper = new BufferInfoWrapper();

            int encoderIndex = this.codec.dequeueOutputBuffer(bufferInfoWrapper.getBufferInfo(), 10000L);

            if (encoderIndex == MediaCodecWrapper.getInfoOutputBuffersChanged()) {
                // output buffers changed: poll again
            } else if (encoderIndex == MediaCodecWrapper.getInfoOutputFormatChanged()) {
                // The callback takes one track per encoder, so the output format may arrive only
                // once after start() has set trackIndex to -1.
                if (this.trackIndex != -1) {
                    throw new RuntimeException("format changed twice");
                }

                Object outputFormat = this.codec.getOutputFormat();
                if (this.callback != null) {
                    this.trackIndex = this.callback.addTrack(outputFormat);
                }
            } else if (encoderIndex == MediaCodecWrapper.getInfoTryAgainLater()) {
                // While ending, the loop keeps polling until the end-of-stream buffer comes out.
                // Otherwise it waits 10 ms and returns so the caller can read more audio.
                if (endOfStream) {
                    continue;
                }
                try {
                    Thread.sleep(10L);
                } catch (Exception e) {
                }
                return;
            } else {
                // Other negative codes are logged, and the loop polls again.
                if (encoderIndex < 0) {
                    Log.w("TAG", "encoderIndex 非法" + encoderIndex);
                    continue;
                }

                if (encoderIndex >= 0) {
                    ByteBuffer outBuffer = this.codec.getOutputBuffer(encoderIndex);

                    if (outBuffer == null) {
                        throw new RuntimeException("编码数据为空");
                    }
                    // An empty buffer, such as one carrying only the end-of-stream flag, is handed
                    // back to the codec without being written.
                    if (bufferInfoWrapper.getSize() == 0) {
                        this.codec.releaseOutputBuffer(encoderIndex, false);
                        if ((bufferInfoWrapper.getFlags() & MediaCodecWrapper.getBufferFlagEndOfStream()) != 0) {
                            return;
                        }
                        continue;
                    }

                    outBuffer.position(bufferInfoWrapper.getOffset());
                    outBuffer.limit(bufferInfoWrapper.getOffset() + bufferInfoWrapper.getSize());

                    // Output times come from the callback clock, not from the codec. If the clock
                    // has not moved past the last stamp, 9643 is added to the last stamp instead:
                    // a last stamp of 1,000,000 and a clock of 1,000,000 give 1,009,643.
                    long time = this.callback.getCurrentTime();
                    if (time <= this.lastPresentationTimeUs) {
                        bufferInfoWrapper.setPresentationTimeUs(this.lastPresentationTimeUs + 9643L);
                    } else {
                        bufferInfoWrapper.setPresentationTimeUs(time);
                    }
                    this.lastPresentationTimeUs = bufferInfoWrapper.getPresentationTimeUs();

                    if (this.callback != null) {
                        this.callback.writeSampleData(this.trackIndex, outBuffer, bufferInfoWrapper.getBufferInfo());
                    }

                    // The buffer is released only after writeSampleData, because releasing returns
                    // its memory to the codec for reuse.
                    this.codec.releaseOutputBuffer(encoderIndex, false);
                    if ((bufferInfoWrapper.getFlags() & MediaCodecWrapper.getBufferFlagEndOfStream()) != 0) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * 初始化音频数据采集实体类
     */
    private void initAudioRecord() {
        // Candidates are tried in order of rate, then format, then channel layout. The first
        // AudioRecord that reaches STATE_INITIALIZED wins.
        int[] sampleRates = {44100, 47250, 48000};
        short[] audioFormats = new short[]{AudioFormat.ENCODING_PCM_16BIT};
        short[] channelConfigs = new short[]{AudioFormat.CHANNEL_IN_MONO};
        // After a successful probe, the stored settings are reused with a fixed buffer of 40960 *
        // 4 bytes. minBufferSize keeps its earlier value.
        if (sampleRate > 0 && audioFormat > 0 && channelConfig > 0) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, 40960 * 4);
            return;
        }
        for (int sampleRate : sampleRates) {
            for (short audioFormat : audioFormats) {
                for (short channelConfig : channelConfigs) {
                    try {
                        minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
                        // getMinBufferSize returns a negative error code for unsupported settings,
                        // so this test also skips those. Sizes under 2048 bytes are skipped as
                        // well.
                        if (minBufferSize >= 2048) {
                            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                                    channelConfig, audioFormat, minBufferSize);
                            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                                //find the optimal AudioRecode configuration
                                this.sampleRate = sampleRate;
                                this.audioFormat = audioFormat;
                                this.channelConfig = channelConfig;
                                return;
                            } else {
                                // A recorder that failed to initialize is released before the next
                                // candidate is tried.
                                audioRecord.release();
                                audioRecord = null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached only when no combination works. start() releases and rethrows this exception.
        throw new IllegalStateException("getInstance() failed : no suitable audio configurations on this device.");
    }

    /**
     * 初始化音频数据编码实体类
     */
    public void start() {
        try {
            initAudioRecord();
            // Recording starts before the codec is created. If codec setup then fails, stop() in
            // the catch block also stops and releases the recorder.
            audioRecord.startRecording();

            // Reset so that drainEncoder accepts the first format change.
            this.trackIndex = -1;
            // One channel, matching the mono capture, at the probed sample rate, encoded as AAC-LC
            // at 64000 bit/s.
            MediaFormatWrapper mediaFormat = MediaFormatWrapper.createAudioFormat("audio/mp4a-latm", this.sampleRate, 1);
            mediaFormat.setInteger(MediaFormatWrapper.getKeyAacProfile(), MediaFormatWrapper.getAacObjectLc());
            mediaFormat.setInteger(MediaFormatWrapper.getKeyBitRate(), 64000);
            // Each input buffer has to hold one whole read of readAndEncode.
            mediaFormat.setInteger(MediaFormatWrapper.getKeyMaxInputSize(), minBufferSize * 5);

            this.codec = MediaCodecWrapper.create("audio/mp4a-latm");
            this.codec.configure(mediaFormat.getFormat(), null, null, MediaCodecWrapper.getConfigureFlagEncode());
            this.codec.start();
        } catch (Exception e) {
            // stop() tolerates a null codec or recorder, so it can clean up after a failure at any
            // step.
            stop();
            throw new IllegalStateException(e);
        }
    }

    public void setCallback(EncoderCallback callback) {
        this.callback = callback;
    }

    /**
     * 读取并编码音频数据
     *
     * @param endOfStream 是否结束标识
     */
    public void readAndEncode(boolean endOfStream) {
        // A new array of minBufferSize * 5 bytes is made on each call; for example, 3584 gives
        // 17920. Nothing is read once stop() has cleared audioRecord.
        byte[] audioRecordData = new byte[minBufferSize * 5];
        if (audioRecord != null) {
            // The byte count that read returns becomes the size queued to the codec.
            int read = audioRecord.read(audioRecordData, 0, audioRecordData.length);
            feedInput(audioRecordData, read, endOfStream);
        }
    }

    /**
     * 编码音频数据
     *
     * @param input 音频PCM数据
     * @param size  音频PCM数据大小
     */
    public void feedInput(byte[] input, int size, boolean endOfStream) {
        try {
            // The input timestamp is getCurrentTime() minus getStartTimeNs() / 1000. For
            // example, 2,000,000 and 500,000 give 1,999,500. drainEncoder overwrites output times
            // anyway.
            long startTimeMicros = callback.getStartTimeNs() / 1000L;
            // Waits up to 10,000 µs for a free input buffer. If none is free, the chunk is not
            // queued and no draining happens on this call.
            int bufferIndex = this.codec.dequeueInputBuffer(10000);
            if (bufferIndex >= 0) {
                ByteBuffer inputBuffers = this.codec.getInputBuffer(bufferIndex);
                inputBuffers.clear();
                inputBuffers.put(input, 0, size);
                // The end-of-stream flag travels on the last chunk, so the codec emits a flagged
                // output buffer that ends drainEncoder.
                if (endOfStream) {
                    this.codec.queueInputBuffer(bufferIndex, 0, size, callback.getCurrentTime() - startTimeMicros, MediaCodecWrapper.getBufferFlagEndOfStream());
                } else {
                    this.codec.queueInputBuffer(bufferIndex, 0, size, callback.getCurrentTime() - startTimeMicros, 0);
                }
                drainEncoder(endOfStream);
                // Resources are released only after draining has seen the end-of-stream buffer.
                if (endOfStream) {
                    stop();
                }
            }
        } catch (Exception e) {
            // Any failure, including reflection errors and an unset callback, is printed and
            // swallowed.
            e.printStackTrace();
        }
    }

    public void stop() {
        // codec.stop and codec.release are guarded separately, so a failing stop still releases.
        // The fields are nulled, so a second call does nothing.
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                codec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            codec = null;
        }
        if (audioRecord != null) {
            // The listener is cleared before the recorder is stopped and released.
            audioRecord.setRecordPositionUpdateListener(null);
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

}
