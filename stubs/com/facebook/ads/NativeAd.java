// Stand-in for Facebook Audience Network's NativeAd (the stand-in NativeAdsManager never delivers one).
package com.facebook.ads;

public abstract class NativeAd {
    public abstract String getAdHeadline();
}
