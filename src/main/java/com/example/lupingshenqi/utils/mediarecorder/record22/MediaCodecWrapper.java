/*
 * Drives android.media.MediaCodec entirely through reflection. The constructor creates an encoder
 * for a MIME type, and each instance method looks up the matching MediaCodec method by name and
 * parameter types on every call, then invokes it on the held codec. Static getters read MediaCodec
 * constants by name. Callers follow MediaCodec's order: create, configure, optionally
 * createInputSurface, start, exchange buffers, and finally stop and release. Exceptions thrown by
 * the codec itself arrive wrapped in InvocationTargetException.
 */
package com.example.lupingshenqi.utils.mediarecorder.record22;

import android.util.Log;
import android.view.Surface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

/**
 * 视频、音频编码的接口MediaCodec的类
 */
public class MediaCodecWrapper {
    private Class<?> codecClass;
    private Object mediaCodec;

    private MediaCodecWrapper(String type) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        this.codecClass = getMediaCodecClass();
        // createEncoderByType is static, so it is invoked with a null receiver.
        Method method = this.codecClass.getDeclaredMethod("createEncoderByType", String.class);
        this.mediaCodec = method.invoke(null, type);
    }

    public static MediaCodecWrapper create(String type) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return new MediaCodecWrapper(type);
    }

    /**
     * Each constant getter reloads MediaCodec and reads the static field on every call, and the
     * drain loops call these getters on each pass.
     */
    public static int getConfigureFlagEncode() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return Class.forName("android.media.MediaCodec").getDeclaredField("CONFIGURE_FLAG_ENCODE").getInt(null);
    }

    /**
     * The INFO_ codes are negative, which is how callers tell them apart from buffer indexes.
     */
    public static int getInfoTryAgainLater() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return Class.forName("android.media.MediaCodec").getDeclaredField("INFO_TRY_AGAIN_LATER").getInt(null);
    }

    public static int getInfoOutputBuffersChanged() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return Class.forName("android.media.MediaCodec").getDeclaredField("INFO_OUTPUT_BUFFERS_CHANGED").getInt(null);
    }

    public static int getInfoOutputFormatChanged() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return Class.forName("android.media.MediaCodec").getDeclaredField("INFO_OUTPUT_FORMAT_CHANGED").getInt(null);
    }

    public static int getBufferFlagCodecConfig() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return Class.forName("android.media.MediaCodec").getDeclaredField("BUFFER_FLAG_CODEC_CONFIG").getInt(null);
    }

    public static int getBufferFlagEndOfStream() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return Class.forName("android.media.MediaCodec").getDeclaredField("BUFFER_FLAG_END_OF_STREAM").getInt(null);
    }

    public static Class<?> getMediaCodecClass() throws ClassNotFoundException {
        return Class.forName(ClassName.MediaCodec);
    }

    /**
     * Returns an input buffer index, or a negative code when no buffer frees up within timeoutUs
     * microseconds.
     */
    public int dequeueInputBuffer(long timeoutUs) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = this.codecClass.getMethod("dequeueInputBuffer", long.class);

        return (Integer) method.invoke(this.mediaCodec, Long.valueOf(timeoutUs));
    }

    public int dequeueOutputBuffer(Object bufferInfo, long timeoutUs) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The parameter list must name BufferInfo and the primitive long exactly for getMethod to
        // match.
        Method method = this.codecClass.getMethod("dequeueOutputBuffer", new Class[]{BufferInfoWrapper.getBufferInfoClass(), long.class});

        return (Integer) method.invoke(this.mediaCodec, new Object[]{bufferInfo, Long.valueOf(timeoutUs)});
    }

    /**
     * Must be called after configure and before start. It gives the Surface that video frames are
     * drawn into.
     */
    public Surface createInputSurface() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method createInputSurfaceMethod = this.codecClass.getMethod("createInputSurface");
        return (Surface) createInputSurfaceMethod.invoke(this.mediaCodec);
    }

    /**
     * index must come from dequeueOutputBuffer, and the buffer stays usable only until
     * releaseOutputBuffer.
     */
    public ByteBuffer getOutputBuffer(int index) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = this.codecClass.getMethod("getOutputBuffer", int.class);

        return (ByteBuffer) method.invoke(this.mediaCodec, Integer.valueOf(index));
    }

    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = this.codecClass.getMethod("queueInputBuffer", new Class[]{int.class, int.class, int.class, long.class, int.class});

        // Reflection unboxes these arguments to the int and long parameters.
        method.invoke(this.mediaCodec, new Object[]{index, offset, size, presentationTimeUs, flags});
    }

    public void releaseOutputBuffer(int index, boolean render) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Boolean.TYPE selects the primitive boolean parameter. render false just hands the buffer
        // back.
        Method method = this.codecClass.getMethod("releaseOutputBuffer", new Class[]{int.class, Boolean.TYPE});

        method.invoke(this.mediaCodec, new Object[]{index, Boolean.valueOf(render)});
    }

    public void configure(Object format, Surface surface, Object crypto, int flags) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class formatClass = Class.forName(ClassName.MediaFormat);
        // MediaCrypto is loaded only to spell out the configure signature for getMethod. The
        // encoders here pass null for it and for the surface.
        Class cryptoClass = Class.forName("android.media.MediaCrypto");

        Method method = this.codecClass.getMethod("configure", new Class[]{formatClass, Surface.class, cryptoClass, Integer.TYPE});

        method.invoke(this.mediaCodec, new Object[]{format, surface, crypto, Integer.valueOf(flags)});
    }

    public ByteBuffer getInputBuffer(int index) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = this.codecClass.getMethod("getInputBuffer", int.class);

        return (ByteBuffer) method.invoke(this.mediaCodec, Integer.valueOf(index));
    }

    public void start() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = this.codecClass.getMethod("start");

        method.invoke(this.mediaCodec);
    }

    /**
     * Used for Surface input, where end of stream cannot be flagged on a queued buffer.
     */
    public void signalEndOfInputStream() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method signalEndOfInputStreamMethod = this.codecClass.getMethod("signalEndOfInputStream");
        signalEndOfInputStreamMethod.invoke(this.mediaCodec);
    }

    /**
     * Returns the raw MediaFormat object, which the encoders pass to the callback's addTrack.
     */
    public Object getOutputFormat() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = this.codecClass.getMethod("getOutputFormat");

        return method.invoke(this.mediaCodec);
    }

    public void stop() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Logs the class and the codec object before stopping; release below does the same.
        Log.i("TAG", "stop----------------------:");
        Log.i("TAG", "cls:" + this.codecClass);
        Log.i("TAG", "mMediaCodec:" + this.mediaCodec);

        Method method = this.codecClass.getMethod("stop");

        method.invoke(this.mediaCodec);
    }

    public void release() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Log.i("TAG", "release----------------------:");
        Log.i("TAG", "cls:" + this.codecClass);
        Log.i("TAG", "mMediaCodec:" + this.mediaCodec);

        Method method = this.codecClass.getMethod("release");

        method.invoke(this.mediaCodec);
    }
}
