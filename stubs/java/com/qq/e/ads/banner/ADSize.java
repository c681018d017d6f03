// A stand-in for the ad SDK's banner size; this build shows no ads.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
