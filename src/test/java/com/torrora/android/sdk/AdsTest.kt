/*
 * Exercises the ad wrappers for AdMob, AppLovin and Meta, plus the consent manager. Each test
 * loads an ad with a game listener, runs the main looper so callbacks arrive, shows the ad, and
 * checks the ordered callback names, the reward and the revenue. Revenue, reward and load-error
 * values are set on MobileAds and AppLovinSdk before a load and reset after every test.
 * withSettings puts manifest meta-data, such as the AppLovin enable flag and key, into
 * ConfigReader's kept bundle for one test. recorder builds any listener interface as a proxy that
 * logs call names, so a whole callback sequence is compared in one assertion.
 */
package com.torrora.android.sdk

import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd as MetaInterstitialAd
import com.facebook.ads.RewardedVideoAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.google.android.ump.UserMessagingPlatform
import com.torrelia.login.ConfigReader
import com.torrelia.login.ConsentManager
import com.torrora.android.sdk.listener.ApplovinInterstitialAdListener
import com.torrora.android.sdk.listener.ApplovinRewardedAdListener
import com.torrora.android.sdk.listener.FbInterstitialAdListener
import com.torrora.android.sdk.listener.FbRewardedVideoAdListener
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Settings (manifest meta-data) for one test. ConfigReader reads the meta-data once per process and
 * keeps that bundle, so the setting goes into the bundle it keeps; it is removed after the block.
 */
internal fun <R> withSettings(vararg settings: Pair<String, String>, block: () -> R): R {
    // prepare runs first so the static metaData field holds the bundle before reflection reads it.
    // get(null) works because the field is static.
    ConfigReader.prepare(RuntimeEnvironment.getApplication())
    val kept = ConfigReader::class.java.getDeclaredField("metaData").apply { isAccessible = true }.get(null) as Bundle
    // Values go straight into the bundle ConfigReader keeps, so code that reads settings during
    // the block sees them without a reload.
    settings.forEach { kept.putString(it.first, it.second) }
    try {
        return block()
    } finally {
        // The keys are removed in finally so a failing block does not leave the setting behind for
        // later tests in the same process.
        settings.forEach { kept.remove(it.first) }
    }
}

/** A game listener of interface T that records each call's name and hands its arguments to onCall. */
internal inline fun <reified T> recorder(events: MutableList<String>, crossinline onCall: (String, Array<Any?>) -> Unit = { _, _ -> }): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, m, args ->
        if (m.declaringClass == Any::class.java) return@newProxyInstance if (m.name == "hashCode") System.identityHashCode(proxy) else if (m.name == "equals") proxy === args[0] else "recorder"
        // hashCode, equals and toString are answered on the line above, by identity or a fixed
        // string, and are not recorded. Putting the proxy in a set or logging it therefore adds no
        // event. Every other call appends its method name in call order.
        events += m.name
        // The proxy receives null args for a method without parameters, so an empty array is
        // passed instead.
        onCall(m.name, args ?: emptyArray())
        // Returning null fits listener methods that return nothing.
        null
    } as T

class AdsTest : SdkTest() {

    /** The game's full-screen callback for AdMob: the events in their order. */
    class Screen : FullScreenContentCallback() {
        /**
         * Holds events in arrival order, with the error message for a failed show, and the tests
         * compare the whole list.
         */
        val events = mutableListOf<String>()
        override fun onAdShowedFullScreenContent() { events += "showed" }
        override fun onAdImpression() { events += "impression" }
        override fun onAdDismissedFullScreenContent() { events += "dismissed" }
        override fun onAdFailedToShowFullScreenContent(error: AdError) { events += "failed: " + error.message }
    }


    /**
     * Returns the Adjust revenue lines logged under the "Adjust" tag. The list is empty when
     * revenue is not passed to Adjust.
     */
    private fun adjustRevenueLogs() = ShadowLog.getLogsForTag("Adjust").map { it.msg }.filter { it.startsWith("trackAdRevenue") }

    /**
     * Resets the revenue, reward, load error and privacy flag that a test may set, so none of
     * these values carries into the next test.
     */
    @After
    fun resetAdStandIns() {
        MobileAds.setPaidValue(0, "USD")
        MobileAds.setReward(0, "")
        AppLovinSdk.setAdRevenue(0.0)
        AppLovinSdk.setReward(0, "")
        AppLovinSdk.setLoadError(0, null)
        UserMessagingPlatform.setPrivacyOptionsRequired(false)
    }

    @Test
    fun admobBannerLoadsAndReportsItsPaidValue() {
        // The paid value set here is what the banner's paid listener receives: 1500 micros in EUR.
        MobileAds.setPaidValue(1500, "EUR")
        val events = mutableListOf<String>()
        var paid: AdValue? = null
        // The trailing lambda receives the paid value, while the AdListener receives load and
        // impression.
        AdmobManager.loadBannerAd(AdView(game), object : AdListener() {
            override fun onAdLoaded() { events += "loaded" }
            override fun onAdImpression() { events += "impression" }
        }) { paid = it }
        // Callbacks arrive on the main looper, so nothing is recorded until the looper runs.
        idle()
        assertEquals(listOf("loaded", "impression"), events)
        assertEquals(1500L to "EUR", paid!!.valueMicros to paid!!.currencyCode)
    }

    @Test
    fun admobInterstitialLoadsThenShowsAndPays() {
        MobileAds.setPaidValue(2500, "USD")
        var ad: InterstitialAd? = null
        var paid: AdValue? = null
        AdmobManager.loadInterstitialAd(game, "int-1", object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(loaded: InterstitialAd) { ad = loaded }
        }) { paid = it }
        // After the looper runs, the load callback has set ad, so ad!! holds.
        idle()
        val screen = Screen()
        // Showing fires the full-screen callbacks in the order showed, impression, dismissed. The
        // paid value of 2500 comes through the paid lambda given to the load call.
        AdmobManager.showInterstitialAd(game, ad!!, screen)
        idle()
        assertEquals(listOf("showed", "impression", "dismissed"), screen.events)
        assertEquals(2500L, paid!!.valueMicros)
    }

    @Test
    fun admobRewardedGrantsTheRewardAndPays() {
        MobileAds.setPaidValue(3000, "USD")
        MobileAds.setReward(10, "coins")
        var ad: RewardedAd? = null
        var paid: AdValue? = null
        AdmobManager.loadRewardedAd(game, "rw-1", object : RewardedAdLoadCallback() {
            override fun onAdLoaded(loaded: RewardedAd) { ad = loaded }
        }) { paid = it }
        idle()
        val screen = Screen()
        // The reward lambda writes into the same list. The assertion therefore also fixes where
        // the reward falls: after the impression and before dismissal.
        AdmobManager.showRewardedAd(game, ad!!, screen) { screen.events += "reward ${it.amount} ${it.type}" }
        idle()
        assertEquals(listOf("showed", "impression", "reward 10 coins", "dismissed"), screen.events)
        assertEquals(3000L, paid!!.valueMicros)
    }

    @Test
    fun admobRewardedInterstitialGrantsTheRewardAndPays() {
        MobileAds.setPaidValue(4000, "USD")
        MobileAds.setReward(2, "gems")
        var ad: RewardedInterstitialAd? = null
        var paid: AdValue? = null
        AdmobManager.loadRewardedInterstitialAd(game, "ri-1", object : RewardedInterstitialAdLoadCallback() {
            override fun onAdLoaded(loaded: RewardedInterstitialAd) { ad = loaded }
        }) { paid = it }
        idle()
        val screen = Screen()
        // Expects the same order as the rewarded ad, here with 2 gems.
        AdmobManager.showRewardedInterstitialAd(game, ad!!, screen) { screen.events += "reward ${it.amount} ${it.type}" }
        idle()
        assertEquals(listOf("showed", "impression", "reward 2 gems", "dismissed"), screen.events)
        assertEquals(4000L, paid!!.valueMicros)
    }

    @Test
    fun appLovinBannerIsPlacedInTheContainerAndPays() {
        AppLovinSdk.setAdRevenue(0.001)
        val container = FrameLayout(game)
        val events = mutableListOf<String>()
        var revenue: MaxAd? = null
        // The banner is created with height 150 and added to the container. recorder logs the game
        // listener's calls, and the revenue lambda receives the MaxAd.
        ApplovinManager.loadBannerAd(game, "key-1", "banner-1", 150, container, recorder(events)) { revenue = it }
        idle()
        // The banner is the container's first child, and its layout height is the 150 passed in.
        val banner = container.getChildAt(0) as MaxAdView
        assertEquals(150, banner.layoutParams.height)
        assertEquals(listOf("onAdLoaded"), events)
        assertEquals("banner-1", revenue!!.adUnitId)
        assertEquals(0.001, revenue!!.revenue, 0.0)
    }

    @Test
    fun appLovinInterstitialShowsAndPaysWithoutAdjustUnlessSet() = withSettings("Applovin_Enable" to "true", "applovin.sdk.key" to "key-1") {
        // initSdk runs inside the settings, so AppLovin starts enabled with the key.
        initSdk()
        AppLovinSdk.setAdRevenue(0.002)
        val events = mutableListOf<String>()
        var ad: MaxInterstitialAd? = null
        var revenue: MaxAd? = null
        // The load listener takes the ad from the first argument of onInterstitialAdLoaded so the
        // test can show it.
        ApplovinManager.loadInterstitialAd(game, "int-2", recorder(events) { name, args ->
            if (name == "onInterstitialAdLoaded") ad = args[0] as MaxInterstitialAd
        }) { revenue = it }
        idle()
        // The placement passed on show, "menu", ends up on the revenue MaxAd.
        ApplovinManager.showInterstitialAd(game, ad!!, "menu")
        idle()
        assertEquals(listOf("onAdLoaded", "onInterstitialAdLoaded", "onAdDisplayed", "onAdHidden"), events)
        assertEquals("menu" to 0.002, revenue!!.placement to revenue!!.revenue)
        // Without "Adjust_Ad_Revenue" set, no revenue line goes to Adjust.
        assertEquals(emptyList<String>(), adjustRevenueLogs())
    }

    @Test
    fun appLovinRewardedGrantsTheRewardAndPassesRevenueToAdjust() =
        withSettings("Applovin_Enable" to "true", "applovin.sdk.key" to "key-1", "Adjust_Ad_Revenue" to "true") {
            initSdk()
            AppLovinSdk.setAdRevenue(0.0025)
            AppLovinSdk.setReward(5, "coins")
            val events = mutableListOf<String>()
            var ad: MaxRewardedAd? = null
            var reward: MaxReward? = null
            var revenue: MaxAd? = null
            ApplovinManager.loadRewardedAd(game, "rw-2", recorder(events) { name, args ->
                if (name == "onRewardedAdLoaded") ad = args[0] as MaxRewardedAd
                // The second argument of onUserRewarded is the reward; the first is the ad.
                if (name == "onUserRewarded") reward = args[1] as MaxReward
            }) { revenue = it }
            idle()
            ApplovinManager.showRewardedAd(game, ad!!, "level_end")
            idle()
            assertEquals(listOf("onAdLoaded", "onRewardedAdLoaded", "onAdDisplayed", "onUserRewarded", "onAdHidden"), events)
            assertEquals(5 to "coins", reward!!.amount to reward!!.label)
            assertEquals(0.0025, revenue!!.revenue, 0.0)
            // With "Adjust_Ad_Revenue" set to true, one line reports the source, the revenue in
            // USD, the network, the unit and the placement given on show.
            assertEquals(
                listOf("trackAdRevenue {source=applovin_max_sdk, revenue=0.0025 USD, network=AppLovin, unit=rw-2, placement=level_end}"),
                adjustRevenueLogs()
            )
        }

    @Test
    fun appLovinLoadFailuresRetryRewardedTwiceAndPassInterstitialOnAtOnce() =
        withSettings("Applovin_Enable" to "true", "applovin.sdk.key" to "key-1") {
            initSdk()
            // From here on, every AppLovin load fails with code 204 and "No fill".
            AppLovinSdk.setLoadError(204, "No fill")
            val rewarded = mutableListOf<String>()
            val interstitial = mutableListOf<String>()
            // Neither load is given a revenue listener.
            ApplovinManager.loadRewardedAd(game, "rw-3", recorder(rewarded), null)
            ApplovinManager.loadInterstitialAd(game, "int-3", recorder(interstitial), null)
            idle()
            // The interstitial failure reaches the game as soon as the looper runs.
            assertEquals(listOf("onAdLoadFailed"), interstitial)
            // The rewarded failure is held back: nothing is reported after 2 s of looper time, and
            // one report arrives by 4 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
            assertEquals(emptyList<String>(), rewarded)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
            assertEquals(listOf("onAdLoadFailed"), rewarded)
            // Another 10 s adds no report, so the retries stop once that single failure has
            // reached the game.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            assertEquals(listOf("onAdLoadFailed"), rewarded)
        }

    @Test
    fun adsShownBeforeLoadOrAgainReportAsTheCodeDoes() = withSettings("Applovin_Enable" to "true", "applovin.sdk.key" to "key-1") {
        initSdk()
        // AppLovin: a rewarded ad shown before its load has ended is skipped; the game hears only the load.
        val events = mutableListOf<String>()
        // The show below runs before the looper delivers the load, so the ad is not ready yet.
        ApplovinManager.loadRewardedAd(game, "rw-4", recorder(events), null)
        // getInstance returns the ad for unit "rw-4", the same one being loaded.
        ApplovinManager.showRewardedAd(game, MaxRewardedAd.getInstance("rw-4"), null)
        idle()
        assertEquals(listOf("onAdLoaded", "onRewardedAdLoaded"), events)
        // The skipped show is logged under "GSApplovin".
        assertTrue(ShadowLog.getLogsForTag("GSApplovin").any { it.msg == "show RewardedAd not ready" })

        // AdMob: no ad yet (null) shows nothing; an ad shown a second time reports the failure.
        val screen = Screen()
        // A null ad shows nothing, so this screen receives no event.
        AdmobManager.showInterstitialAd(game, null, screen)
        var ad: InterstitialAd? = null
        AdmobManager.loadInterstitialAd(game, "int-4", object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(loaded: InterstitialAd) { ad = loaded }
        }, null)
        idle()
        assertEquals(emptyList<String>(), screen.events)
        // A throwaway Screen takes the first show, which uses up the ad.
        AdmobManager.showInterstitialAd(game, ad!!, Screen())
        idle()
        // Showing the same ad again reports a failure to this screen, with the message asserted
        // below.
        AdmobManager.showInterstitialAd(game, ad!!, screen)
        idle()
        assertEquals(listOf("failed: The ad has already been shown."), screen.events)
    }

    @Test
    fun metaBannerIsAddedToTheContainer() {
        val container = FrameLayout(game)
        // The banner is added to the container at once, without running the looper, with the
        // placement id given.
        MetaAdManager.loadBannerAd(game, "meta-banner", AdSize.BANNER_HEIGHT_50, container)
        assertEquals("meta-banner", (container.getChildAt(0) as com.facebook.ads.AdView).placementId)
    }

    @Test
    fun metaInterstitialLoadsAndShows() {
        val events = mutableListOf<String>()
        var ad: MetaInterstitialAd? = null
        MetaAdManager.loadInterstitialAd(game, "meta-int", recorder<FbInterstitialAdListener>(events) { name, args ->
            if (name == "onInterstitialAdLoaded") ad = args[0] as MetaInterstitialAd
        })
        idle()
        // show returns true once the ad is loaded. The listener then sees displayed, impression
        // and dismissed after the two load calls.
        assertTrue(ad!!.show())
        idle()
        assertEquals(
            listOf("onAdLoaded", "onInterstitialAdLoaded", "onInterstitialDisplayed", "onLoggingImpression", "onInterstitialDismissed"),
            events
        )
    }

    @Test
    fun metaRewardedVideoLoadsAndCompletes() {
        val events = mutableListOf<String>()
        var ad: RewardedVideoAd? = null
        MetaAdManager.loadRewardedVideoAd(game, "meta-rw", recorder<FbRewardedVideoAdListener>(events) { name, args ->
            if (name == "onRewardedVideoAdLoaded") ad = args[0] as RewardedVideoAd
        })
        idle()
        // The rewarded video reports impression, completion and close after its two load calls.
        assertTrue(ad!!.show())
        idle()
        assertEquals(
            listOf("onAdLoaded", "onRewardedVideoAdLoaded", "onLoggingImpression", "onRewardedVideoCompleted", "onRewardedVideoClosed"),
            events
        )
    }

    @Test
    fun consentRequestAllowsAdsAndOpensThePrivacyOptionsForm() {
        // With privacy options required, the consent request ends with ads allowed and the options
        // form available.
        UserMessagingPlatform.setPrivacyOptionsRequired(true)
        ConsentManager.requestConsentInfo(game)
        idle()
        assertTrue(UMPManager.canRequestAds())
        assertTrue(UMPManager.isPrivacyOptionsRequired())
        // The form's dismissal is logged under "GSUMPImpl". The expected line is compared exactly,
        // including its trailing space.
        UMPManager.showPrivacyOptionsForm(game)
        idle()
        assertEquals(
            listOf("showPrivacyOptionsForm onConsentFormDismissed "),
            ShadowLog.getLogsForTag("GSUMPImpl").map { it.msg }.filter { it.startsWith("showPrivacyOptionsForm") }
        )
    }
}
