/*
 * Starts the Mobile Ads SDK only when two config values allow it, then offers load and show entry
 * points for banner, interstitial, rewarded and rewarded interstitial ads. Each load builds a
 * fresh default AdRequest and gives the SDK a private wrapper callback. That wrapper logs under
 * the tag GSAdMobImpl, attaches the caller's paid-event listener to the loaded ad, and then hands
 * the result to the caller's callback. Callers keep the loaded ad and pass it back to the matching
 * show method, which installs a logging FullScreenContentCallback wrapper before calling show. A
 * null ad turns a show call into a no-op.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

// AdMob wiring: initializes the SDK and loads and shows banner, interstitial,
// rewarded and rewarded interstitial ads, forwarding callbacks with logging.
object AdMobHelper {

    /**
     * Becomes true only inside the SDK's initialization completion callback, so it stays false
     * when either check in initialize returns early, and until the SDK reports back.
     */
    private var initialized = false

    fun initialize(context: Context) {
        // Initialization stops here unless the config flag Admob_Enable reads true; the load and
        // show methods below do not consult this flag.
        if (!ConfigReader.getBoolean(context, "Admob_Enable")) return
        val appId = ConfigReader.getString(
            context, "com.google.android.gms.ads.APPLICATION_ID"
        )
        // TextUtils.isEmpty treats both null and an empty string as missing, so an absent app id
        // also skips SDK start; the id itself is only checked, not passed to MobileAds.
        if (TextUtils.isEmpty(appId)) return
        // The SDK invokes the lambda asynchronously once its adapters finish initializing, and the
        // result is handled in onInitializationComplete.
        MobileAds.initialize(context) { status ->
            onInitializationComplete(status)
        }
    }

    private fun onInitializationComplete(status: InitializationStatus) {
        // Logs only the adapter names, which are the map's keys, not each adapter's state.
        Log.d("GSAdMobImpl", " init status " + status.adapterStatusMap.keys)
        initialized = true
    }

    fun loadBanner(
        banner: AdView?,
        listener: AdListener?,
        paidListener: OnPaidEventListener?,
    ) {
        val adRequest = AdRequest.Builder().build()
        // Every call on banner is a safe call, so a null AdView makes the whole method do nothing.
        banner?.loadAd(adRequest)
        banner?.setOnPaidEventListener(paidListener)
        // The wrapper is installed even when listener is null; in that case it receives the events
        // and drops them.
        banner?.adListener = BannerAdListenerWrapper(listener)
    }

    fun loadInterstitial(
        ctx: Context,
        unitId: String,
        cb: InterstitialAdLoadCallback,
        paid: OnPaidEventListener?,
    ) {
        val adRequest = AdRequest.Builder().build()
        Log.d("GSAdMobImpl", "loadInterstitialAd")
        // The SDK result goes to the wrapper rather than to cb, so the paid listener is already
        // set on the ad by the time cb.onAdLoaded sees it.
        InterstitialAd.load(ctx, unitId, adRequest, InterstitialLoadCallbackWrapper(cb, paid))
    }

    fun loadRewarded(
        ctx: Context,
        unitId: String,
        cb: RewardedAdLoadCallback?,
        paid: OnPaidEventListener?,
    ) {
        // Unlike the interstitial path, cb may be null here.
        RewardedAd.load(ctx, unitId, AdRequest.Builder().build(), RewardedLoadCallbackWrapper(cb, paid))
    }

    fun loadRewardedInterstitial(
        ctx: Context,
        unitId: String,
        cb: RewardedInterstitialAdLoadCallback,
        paid: OnPaidEventListener?,
    ) {
        // The wrapper's constructor takes paid first and cb second, the reverse order of the other
        // load wrappers.
        RewardedInterstitialAd.load(
            ctx,
            unitId,
            AdRequest.Builder().build(),
            RewardedInterstitialLoadCallbackWrapper(paid, cb),
        )
    }

    fun showInterstitial(
        activity: Activity,
        ad: InterstitialAd?,
        fullScreenCb: FullScreenContentCallback?,
    ) {
        Log.d("GSAdMobImpl", "showInterstitialAd")
        // The callback is assigned before show so that the showed, impression and dismissed events
        // pass through the wrapper; a null fullScreenCb still gets the log lines.
        ad?.fullScreenContentCallback = InterstitialFullScreenWrapper(fullScreenCb)
        ad?.show(activity)
    }

    fun showRewarded(
        activity: Activity,
        ad: RewardedAd?,
        fullScreenCb: FullScreenContentCallback?,
        rewardListener: OnUserEarnedRewardListener?,
    ) {
        ad?.fullScreenContentCallback = RewardedFullScreenWrapper(fullScreenCb)
        // The trailing lambda is the reward listener passed to show; it routes the RewardItem
        // through onRewardEarned.
        ad?.show(activity) { onRewardEarned(rewardListener, it) }
    }

    fun showRewardedInterstitial(
        activity: Activity,
        ad: RewardedInterstitialAd?,
        fullScreenCb: FullScreenContentCallback?,
        rewardListener: OnUserEarnedRewardListener?,
    ) {
        ad?.fullScreenContentCallback = RewardedInterstitialFullScreenWrapper(fullScreenCb)
        // Follows the same steps as showRewarded, with its own full-screen wrapper and reward
        // handler.
        ad?.show(activity) { onRewardedInterstitialEarned(rewardListener, it) }
    }

    private fun onRewardEarned(rewardListener: OnUserEarnedRewardListener?, reward: RewardItem) {
        Log.d("GSAdMobImpl", "onUserEarnedReward")
        // With a null rewardListener the reward is only logged.
        rewardListener?.onUserEarnedReward(reward)
    }

    private fun onRewardedInterstitialEarned(
        rewardListener: OnUserEarnedRewardListener?,
        reward: RewardItem,
    ) {
        Log.d("GSAdMobImpl", "onUserEarnedReward")
        // Logs the same text as onRewardEarned, so the log alone does not show which ad format
        // granted the reward.
        rewardListener?.onUserEarnedReward(reward)
    }

    // --- Wrapper callback helpers ---------------------------------------------------------------

    private class InterstitialLoadCallbackWrapper(
        private val cb: InterstitialAdLoadCallback,
        private val paid: OnPaidEventListener?,
    ) : InterstitialAdLoadCallback() {
        /**
         * Logs the full LoadAdError string and passes the error unchanged to cb, which is non-null
         * in this wrapper.
         */
        override fun onAdFailedToLoad(adError: LoadAdError) {
            Log.d("GSAdMobImpl", adError.toString())
            cb.onAdFailedToLoad(adError)
        }

        override fun onAdLoaded(ad: InterstitialAd) {
            Log.d("GSAdMobImpl", "Ad was loaded.")
            // The paid listener is set before cb.onAdLoaded, so revenue events are already wired
            // even if the caller shows the ad inside its own callback.
            ad.setOnPaidEventListener(paid)
            cb.onAdLoaded(ad)
        }
    }

    private class RewardedInterstitialLoadCallbackWrapper(
        private val paid: OnPaidEventListener?,
        private val cb: RewardedInterstitialAdLoadCallback,
    ) : RewardedInterstitialAdLoadCallback() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            Log.d("GSAdMobImpl", adError.toString())
            cb.onAdFailedToLoad(adError)
        }

        override fun onAdLoaded(ad: RewardedInterstitialAd) {
            Log.d("GSAdMobImpl", "Ad was loaded.")
            ad.setOnPaidEventListener(paid)
            cb.onAdLoaded(ad)
        }
    }

    /**
     * Forwards six AdListener events to l unchanged and without logging; any AdListener event not
     * overridden here keeps the base behaviour and is not forwarded.
     */
    private class BannerAdListenerWrapper(private val l: AdListener?) : AdListener() {
        override fun onAdClicked() {
            l?.onAdClicked()
        }

        override fun onAdClosed() {
            l?.onAdClosed()
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            l?.onAdFailedToLoad(adError)
        }

        override fun onAdImpression() {
            l?.onAdImpression()
        }

        override fun onAdLoaded() {
            l?.onAdLoaded()
        }

        override fun onAdOpened() {
            l?.onAdOpened()
        }
    }

    /**
     * Each override runs the base implementation, logs the event name under GSAdMobImpl, then
     * forwards to delegate if it is non-null.
     */
    private class InterstitialFullScreenWrapper(
        private val delegate: FullScreenContentCallback?,
    ) : FullScreenContentCallback() {
        override fun onAdClicked() {
            super.onAdClicked()
            Log.d("GSAdMobImpl", "onAdClicked")
            delegate?.onAdClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            Log.d("GSAdMobImpl", "onAdDismissedFullScreenContent")
            delegate?.onAdDismissedFullScreenContent()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            // Only the error message is logged, not the error code or domain.
            Log.d("GSAdMobImpl", "onAdFailedToShowFullScreenContent " + adError.message)
            delegate?.onAdFailedToShowFullScreenContent(adError)
        }

        override fun onAdImpression() {
            super.onAdImpression()
            Log.d("GSAdMobImpl", "onAdImpression")
            delegate?.onAdImpression()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            Log.d("GSAdMobImpl", "onAdShowedFullScreenContent")
            delegate?.onAdShowedFullScreenContent()
        }
    }

    /**
     * Forwards and logs exactly like InterstitialFullScreenWrapper with the same log text, so logs
     * cannot tell the two formats apart.
     */
    private class RewardedFullScreenWrapper(
        private val delegate: FullScreenContentCallback?,
    ) : FullScreenContentCallback() {
        override fun onAdClicked() {
            super.onAdClicked()
            Log.d("GSAdMobImpl", "onAdClicked")
            delegate?.onAdClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            Log.d("GSAdMobImpl", "onAdDismissedFullScreenContent")
            delegate?.onAdDismissedFullScreenContent()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            Log.d("GSAdMobImpl", "onAdFailedToShowFullScreenContent " + adError.message)
            delegate?.onAdFailedToShowFullScreenContent(adError)
        }

        override fun onAdImpression() {
            super.onAdImpression()
            Log.d("GSAdMobImpl", "onAdImpression")
            delegate?.onAdImpression()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            Log.d("GSAdMobImpl", "onAdShowedFullScreenContent")
            delegate?.onAdShowedFullScreenContent()
        }
    }

    /**
     * Same forwarding and log text as the other two full-screen wrappers.
     */
    private class RewardedInterstitialFullScreenWrapper(
        private val delegate: FullScreenContentCallback?,
    ) : FullScreenContentCallback() {
        override fun onAdClicked() {
            super.onAdClicked()
            Log.d("GSAdMobImpl", "onAdClicked")
            delegate?.onAdClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            Log.d("GSAdMobImpl", "onAdDismissedFullScreenContent")
            delegate?.onAdDismissedFullScreenContent()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            Log.d("GSAdMobImpl", "onAdFailedToShowFullScreenContent " + adError.message)
            delegate?.onAdFailedToShowFullScreenContent(adError)
        }

        override fun onAdImpression() {
            super.onAdImpression()
            Log.d("GSAdMobImpl", "onAdImpression")
            delegate?.onAdImpression()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            Log.d("GSAdMobImpl", "onAdShowedFullScreenContent")
            delegate?.onAdShowedFullScreenContent()
        }
    }

    /**
     * The only load wrapper whose cb is nullable; both overrides use a safe call, so without a cb
     * a load still logs and attaches the paid listener.
     */
    private class RewardedLoadCallbackWrapper(
        private val cb: RewardedAdLoadCallback?,
        private val paid: OnPaidEventListener?,
    ) : RewardedAdLoadCallback() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            // Logs just the message text, whereas the interstitial load wrappers log the error's
            // full toString.
            Log.d("GSAdMobImpl", "onAdFailedToLoad " + loadAdError.message)
            cb?.onAdFailedToLoad(loadAdError)
        }

        override fun onAdLoaded(rewardedAd: RewardedAd) {
            Log.d("GSAdMobImpl", "Ad was loaded.")
            rewardedAd.setOnPaidEventListener(paid)
            cb?.onAdLoaded(rewardedAd)
        }
    }
}
