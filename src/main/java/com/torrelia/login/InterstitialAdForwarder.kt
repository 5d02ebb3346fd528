/*
 * Adapts MAX callbacks for one interstitial ad to the app's ApplovinInterstitialAdListener. Each
 * event passes straight through when a listener was given and is dropped when it is null.
 */
package com.torrelia.login

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.torrora.android.sdk.listener.ApplovinInterstitialAdListener

/**
 * Keeps the ad it was attached to, so the load callback can hand that exact object back to the
 * caller.
 */
class InterstitialAdForwarder(
    private val forwardListener: ApplovinInterstitialAdListener?,
    private val interstitialAd: MaxInterstitialAd
) : MaxAdListener{
    /**
     * Calls the listener twice in order: first the generic onAdLoaded with the MaxAd, then
     * onInterstitialAdLoaded with the ad object that showInterstitial needs.
     */
    override fun onAdLoaded(ad: MaxAd) {
        if(forwardListener!=null){
            forwardListener.onAdLoaded(ad)
        }
        if(forwardListener!=null){
            forwardListener.onInterstitialAdLoaded(interstitialAd)
        }
    }

    override fun onAdClicked(ad: MaxAd) {
        if(forwardListener!=null){
            forwardListener.onAdClicked(ad)
        }
    }

    override fun onAdDisplayed(ad: MaxAd) {
        if(forwardListener!=null){
            forwardListener.onAdDisplayed(ad)
        }
    }

    override fun onAdHidden(ad: MaxAd) {
        if(forwardListener!=null){
            forwardListener.onAdHidden(ad)
        }
    }

    /**
     * The failure goes to the listener on the first attempt, with no retry here.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        if(forwardListener!=null){
            forwardListener.onAdLoadFailed(adUnitId, error)
        }
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        if(forwardListener!=null){
            forwardListener.onAdDisplayFailed(ad, error)
        }
    }
}
