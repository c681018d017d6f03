/*
 * Fully qualified names of the android.media classes reached by reflection. Nested classes are
 * built from the outer name in the binary form with '$', which Class.forName requires.
 */
package com.example.lupingshenqi.utils.mediarecorder.record22;

public class ClassName {
    
    public static final String MediaCodecInfo = "android.media.MediaCodecInfo";
    public static final String CodecCapabilities = MediaCodecInfo + "$CodecCapabilities";
    public static final String CodecProfileLevel = MediaCodecInfo + "$CodecProfileLevel";
    public static final String MediaCodec = "android.media.MediaCodec";
    public static final String BufferInfo = MediaCodec + "$BufferInfo";
    public static final String MediaFormat = "android.media.MediaFormat";
    public static final String MediaMuxer = "android.media.MediaMuxer";
    public static final String OutputFormat = MediaMuxer + "$OutputFormat";
    public static final String MediaCrypto = "android.media.MediaCrypto";
}
