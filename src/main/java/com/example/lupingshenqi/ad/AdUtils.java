/*
 * Holds ad slot IDs and two helpers that create ads with the com.qq.e ads SDK. addBannerAd adds a
 * self-refreshing banner to a container only for non-members when CommonHelper.showAd() allows it;
 * otherwise it hides the container. addSplashAd starts a splash ad whose outcome reaches the
 * caller's listener.
 */
package com.example.lupingshenqi.ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.example.lupingshenqi.jpush.MemberUtils;
import com.example.lupingshenqi.utils.CommonHelper;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

/**
 * 广告id
 */

public class AdUtils {

    //腾讯app id
    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";

    //开机广告id
    public static final String SPLASH_AD_ID = "YOUR_SPLASH_AD_ID";

    //首页广告id
    public static final String HOME_AD_ID = "YOUR_HOME_AD_ID";
    public static final String HOME_AD_ID2 = "YOUR_HOME_AD_ID2";
    public static final String HOME_AD_ID3 = "YOUR_HOME_AD_ID3";
    //我的视频广告
    public static final String MY_VIDEO_AD_ID = "YOUR_MY_VIDEO_AD_ID";

    //截图广告
    public static final String SCREEN_SHORT_AD_ID = "YOUR_SCREEN_SHORT_AD_ID";

    public static final String USING_CUURSE_AD = "YOUR_USING_CUURSE_AD_ID";


    /**
     * 添加横幅广告 banner
     * @param activity
     * @param advertId
     * @param container
     */
    public static void addBannerAd(Activity activity, String advertId, ViewGroup container){
        //不是会员
        if(!MemberUtils.getIsMember() && CommonHelper.showAd()){
            // Every banner uses the shared app ID together with the slot ID passed in by the
            // calling screen.
            BannerView ad = new BannerView(activity,ADSize.BANNER,TENCENT_APP_ID,advertId);
            ad.setRefresh(30);
            // The listener only logs receipt or the error code; a failed load leaves the container
            // visible but empty.
            ad.setADListener(new AbstractBannerADListener() {
                @Override
                public void onADReceiv() {
                    Log.e("TAG", "ONBannerReceive");
                }

                @Override
                public void onNoAD(int errorCode) {
                    Log.e("TAG", "BannerNoAD，eCode=" + errorCode);
                }
            });
            // The view is added to the container before loadAD, so it is already attached when the
            // ad arrives.
            container.addView(ad);
            ad.loadAD();
        }else {
            // GONE rather than INVISIBLE, so members and ad-free cases leave no empty space in the
            // layout.
            container.setVisibility(View.GONE);
        }
    }

    /**
     * 开屏广告
     * @param activity
     * @param container
     * @param advertId
     * @param listener
     */
    public static void addSplashAd(Activity activity, ViewGroup container, String advertId, SplashADListener listener){
        // The created object is not kept; results reach the caller only through listener, and 5000
        // is passed to the SDK as the final constructor argument.
        new SplashAD(activity, container, TENCENT_APP_ID,advertId, listener, 5000);
    }

}
