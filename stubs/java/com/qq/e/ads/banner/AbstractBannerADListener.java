// A stand-in for the ad SDK's banner listener; this build shows no ads, so only onNoAD is called.
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {

    public abstract void onADReceiv();

    public abstract void onNoAD(int errorCode);
}
