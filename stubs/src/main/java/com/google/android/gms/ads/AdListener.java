/* Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): an ad network, not rebuilt; loads succeed and show runs the callbacks. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {}
    public void onAdClosed() {}
    public void onAdFailedToLoad(LoadAdError error) {}
    public void onAdImpression() {}
    public void onAdLoaded() {}
    public void onAdOpened() {}
}
