/* Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): an ad network, not rebuilt; loads succeed and show runs the callbacks. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {}
    public void onAdDismissedFullScreenContent() {}
    public void onAdFailedToShowFullScreenContent(AdError error) {}
    public void onAdImpression() {}
    public void onAdShowedFullScreenContent() {}
}
