/*
 * Declares the native video mixing entry points; the mixvideo library is loaded when the class is
 * first initialized.
 */
package com.melrivik.videomix;

public class JNIMixVideo {
    public static native int initMix(String srcVideoPath);

    public static native int getMixPercent();

    public static native int startMix(String srcVideoPath, String strDesVideoPath, int percentVolume);

    public static native int stopMix();

    static {
        System.loadLibrary("mixvideo");
    }
}
