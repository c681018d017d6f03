/*
 * Builds and edits an android.media.MediaFormat through reflection for the encoders. The static
 * factories create a video or audio format, setInteger fills in keys whose names come from the
 * static getters, and getFormat returns the raw object for MediaCodecWrapper.configure. The
 * constant getters read MediaFormat keys as strings and MediaCodecInfo constants as ints,
 * reloading the class on every call.
 */
package com.example.lupingshenqi.utils.mediarecorder.record22;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 音频、视频格式配置设定类
 */
public class MediaFormatWrapper {
    /**
     * This initializer runs before either constructor body. Its ClassNotFoundException is covered
     * by the constructors' throws clauses.
     */
    private Class<?> mediaFormatClass = getMediaFormatClass();
    private Object format;

    public MediaFormatWrapper(String mime, int width, int height) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = this.mediaFormatClass.getDeclaredMethod("createVideoFormat", String.class, int.class, int.class);

        // createVideoFormat is a static MediaFormat method, so the receiver is null and the ints
        // are boxed to match.
        this.format = method.invoke(null, mime, width, height);
    }

    /**
     * The fourth parameter is never read. It only makes this constructor's signature differ from
     * the video one, which also takes (String, int, int).
     */
    public MediaFormatWrapper(String mime, int sampleRate, int channels, String any) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = this.mediaFormatClass.getDeclaredMethod("createAudioFormat", String.class, int.class, int.class);

        this.format = method.invoke(null, mime, sampleRate, channels);
    }

    public static MediaFormatWrapper createVideoFormat(String mime, int width, int height) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return new MediaFormatWrapper(mime, width, height);
    }

    public static MediaFormatWrapper createAudioFormat(String mime, int sampleRate, int channels) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return new MediaFormatWrapper(mime, sampleRate, channels, "");
    }

    public static String getKeyColorFormat() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        // Keys are static String fields, and toString yields the key name that setInteger expects.
        return getMediaFormatClass().getDeclaredField("KEY_COLOR_FORMAT").get(null).toString();
    }

    public static String getKeyBitRate() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return getMediaFormatClass().getDeclaredField("KEY_BIT_RATE").get(null).toString();
    }

    public static String getKeyFrameRate() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return getMediaFormatClass().getDeclaredField("KEY_FRAME_RATE").get(null).toString();
    }

    public static String getKeyIFrameInterval() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return getMediaFormatClass().getDeclaredField("KEY_I_FRAME_INTERVAL").get(null).toString();
    }

    public static String getKeyAacProfile() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return getMediaFormatClass().getDeclaredField("KEY_AAC_PROFILE").get(null).toString();
    }

    public static String getKeyMaxInputSize() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return getMediaFormatClass().getDeclaredField("KEY_MAX_INPUT_SIZE").get(null).toString();
    }

    /**
     * The surface color format tells the codec that its input comes from a Surface rather than
     * from byte buffers.
     */
    public static int getColorFormatSurface() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        Class mediaCodecInfoCodecCapabilitiesClass = Class.forName(ClassName.CodecCapabilities);
        return mediaCodecInfoCodecCapabilitiesClass.getDeclaredField("COLOR_FormatSurface").getInt(null);
    }

    /**
     * Read from MediaCodecInfo.CodecProfileLevel and used as the AAC profile value.
     */
    public static int getAacObjectLc() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        Class mediaCodecInfoCodecProfileLevel = Class.forName(ClassName.CodecProfileLevel);
        return mediaCodecInfoCodecProfileLevel.getDeclaredField("AACObjectLC").getInt(null);
    }

    public static Class<?> getMediaFormatClass() throws ClassNotFoundException {
        return Class.forName(ClassName.MediaFormat);
    }

    public Object getFormat() {
        return this.format;
    }

    public void setInteger(String name, int value) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getMethod with (String, int) picks MediaFormat.setInteger. The value is boxed here and
        // unboxed by reflection.
        Method method = this.mediaFormatClass.getMethod("setInteger", String.class, int.class);

        method.invoke(this.format, new Object[]{name, Integer.valueOf(value)});
    }
}
