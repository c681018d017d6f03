/*
 * Reads the MPEG-4 container constant from MediaMuxer.OutputFormat by reflection for the
 * MuxerWrapper constructor.
 */
package com.example.lupingshenqi.utils.mediarecorder.record22;

public class MuxerOutputFormat {
    public static Class<?> getOutputFormatClass() throws ClassNotFoundException {
        return Class.forName(ClassName.OutputFormat);
    }

    public static int getMpeg4Format() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return getOutputFormatClass().getDeclaredField("MUXER_OUTPUT_MPEG_4").getInt(null);
    }
}
