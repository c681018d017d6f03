/*
 * Static wrappers around the native mixing calls. Each logs its arguments and result under the tag
 * TAG and passes the native return value back unchanged.
 */
package com.melrivik.videomix;

import android.util.Log;

/**
 * 视频合成的java部分
 * 调用JNI的方法即可
 */
public class MixVideo {
    /**
     * 初始化
     */
    public static int initMix(String srcVideoPath) {
        int result = JNIMixVideo.initMix(srcVideoPath);
        Log.v("TAG", "initMix =" + result + " :  " + srcVideoPath);
        return result;
    }

    /**
     * 得到当前合成视频的百分比
     */
    public static int getMixPercent() {
        Log.v("TAG", "getMixPercent");
        return JNIMixVideo.getMixPercent();
    }

    /**
     * 开启视频合成
     */
    public static int startMix(String srcVideoPath, String desVideoPath, int percentVolumn) {
        // percentVolumn is forwarded as the native percentVolume argument.
        int result = JNIMixVideo.startMix(srcVideoPath, desVideoPath, percentVolumn);
        Log.v("TAG", "startMix : " + result+ "  srcVideoPath :  "+srcVideoPath+"  desVideoPath:  "+desVideoPath+"  percentVolumn:  "+percentVolumn);
        return result;
    }

    /**
     * 正常停止合成
     */
    public static int stopMix() {
        // One line is logged before the native stop call and one with its result after, so a stop
        // that never returns leaves only the first.
        Log.v("TAG", "preStop");
        int result = JNIMixVideo.stopMix();
        Log.v("TAG", "stopMix   :  "+result);
        return result;
    }
}
