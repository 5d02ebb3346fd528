/*
 * Relays MAX rewarded-ad callbacks for one ad to the app's listener, logging each event, and
 * retries failed loads before reporting failure. A RetryCounter created in loadRewarded counts the
 * retries. Each failure below the limit schedules another loadAd on the main thread after two
 * seconds. Only the failure once the limit is reached goes to the listener. With a null listener,
 * events are only logged.
 */
package com.torrelia.login

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.torrora.android.sdk.listener.ApplovinRewardedAdListener
import util.RetryCounter

class RewardedAdForwarder(private val forwardListener: ApplovinRewardedAdListener?,
                          private val rewardedAd: MaxRewardedAd, private val retryCounter: RetryCounter): MaxRewardedAdListener {

    override fun onAdLoaded(ad: MaxAd) {
        Log.d("GSApplovin", "onAdLoaded")
        if(forwardListener!=null){
            forwardListener.onAdLoaded(ad)
        }
        if(forwardListener!=null){
            // Hands back the same MaxRewardedAd that showRewarded expects.
            forwardListener.onRewardedAdLoaded(rewardedAd)
        }
    }

    override fun onAdClicked(ad: MaxAd) {
        Log.d("GSApplovin", "onAdClicked")
        if(forwardListener!=null){
            forwardListener.onAdClicked(ad)
        }
    }

    override fun onAdDisplayed(ad: MaxAd) {
        Log.d("GSApplovin", "onAdDisplayed")
        if(forwardListener!=null){
            forwardListener.onAdDisplayed(ad)
        }
    }

    override fun onAdHidden(ad: MaxAd) {
        Log.d("GSApplovin", "onAdHidden")
        if(forwardListener!=null){
            forwardListener.onAdHidden(ad)
        }
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // If the counter starts at 0, failures at counts 0 and 1 each schedule a retry. The third
        // failure, at count 2, goes to the listener: one load plus two retries.
        if (retryCounter.count < 2) {
            Log.d("GSApplovin", "onAdLoadFailed retry ${retryCounter.count}")
            // The retry always runs on the main looper, whatever thread reported the failure. The
            // count rises right after posting, before the delayed load can run.
            Handler(Looper.getMainLooper()).postDelayed({ retryLoad(rewardedAd) },
                (2000L))
            retryCounter.count++;
        }
        else{
            Log.d("GSApplovin", "onAdLoadFailed");
            if(forwardListener!=null){
                forwardListener.onAdLoadFailed(adUnitId, error)
            }
        }
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        Log.d("GSApplovin", "onAdDisplayFailed")
        if(forwardListener!=null){
            forwardListener.onAdDisplayFailed(ad, error)
        }
    }

    override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
        // The reward amount and label are logged before the listener runs.
        Log.d("GSApplovin", "onUserRewarded ${maxReward.amount}  ${maxReward.label}");
        if(forwardListener!=null){
            forwardListener.onUserRewarded(maxAd, maxReward)
        }
    }

    private fun retryLoad(rewardedAd: MaxRewardedAd){
        rewardedAd.loadAd();

    }
}
