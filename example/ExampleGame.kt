/*
 * Drives the SDK the way a game does and records every answer. onCreate starts init with the
 * activity itself as the SDK callback; a successful init asks for login, and the login answer
 * fills user. buy, showRewardedAd and saveAndLoad each start one SDK feature and report through
 * their own callbacks. Every report goes through say, so events holds the answers in the order
 * they arrived, and the example run polls that list.
 */
package com.torrora.example

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.torrora.android.sdk.AdmobManager
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.SnapshotsManager
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.listener.DataCallBack
import com.torrora.android.sdk.model.QGUserHolder

/** A game as it embeds the SDK: it starts it, logs in, and makes the calls a game makes. */
class ExampleGame : Activity(), QuickGameManager.SDKCallback {

    /**
     * Null until the first login answer; each later login replaces it, and an answer without a
     * user sets it back to null.
     */
    var user: QGUserData? = null
    /**
     * The example run waits on this list for entries with a given prefix, such as "pay:" or "ad:
     * dismissed".
     */
    val events = mutableListOf<String>()

    private fun say(event: String) {
        println(event)
        events += event
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QuickGameManager.getInstance().init("example-app", "example-product", this)
    }

    override fun onInitFinished(success: Boolean, message: String) {
        say("init: success=$success $message")
        // A failed init never asks for login, so user stays null.
        if (success) QuickGameManager.getInstance().login(this)
    }

    override fun onLoginFinished(user: QGUserData?, state: QGUserHolder?) {
        say("login: $state user={$user}")
        this.user = user
    }

    override fun onLogout() = say("logout")

    override fun onGooglePlaySub(sku: String?, orderId: String?, autoRenewing: Boolean, success: Boolean) =
        say("subscription: $sku $orderId $success")

    fun buy(goodsId: String, orderNo: String, amount: Double) {
        QuickGameManager.getInstance().pay(this, goodsId, orderNo, amount, "example-extras",
            object : QuickGameManager.QGPaymentCallback {
                override fun onPaySuccess(orderNo: String?, qkOrderNo: String?, goodsId: String?, extras: String?) =
                    say("pay: success order=$orderNo sdkOrder=$qkOrderNo goods=$goodsId extras=$extras")

                override fun onPayCancel(orderNo: String?, qkOrderNo: String?, msg: String?) = say("pay: cancel $orderNo")
                override fun onPayFailed(orderNo: String?, qkOrderNo: String?, msg: String?) = say("pay: failed $orderNo $msg")
            })
    }

    fun showRewardedAd(adUnitId: String) {
        // The trailing lambda of loadRewardedAd hears the ad's paid value; the ad is shown only
        // from onAdLoaded, after the load succeeds.
        AdmobManager.loadRewardedAd(this, adUnitId, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                say("ad: loaded")
                // Here the trailing lambda hears the reward; this@ExampleGame is needed because a
                // bare this inside the object is the load callback.
                AdmobManager.showRewardedAd(this@ExampleGame, ad, object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() = say("ad: dismissed")
                    override fun onAdFailedToShowFullScreenContent(error: AdError) = say("ad: failed ${error.message}")
                }) { reward -> say("ad: reward ${reward.amount} ${reward.type}") }
            }

            override fun onAdFailedToLoad(error: LoadAdError) = say("ad: load failed ${error.message}")
        }) { value -> say("ad: paid ${value.valueMicros} ${value.currencyCode}") }
    }

    fun saveAndLoad(name: String, data: String) {
        // The snapshot is read back only after the write succeeds, so the read sees the new data;
        // a failed write reports nothing, and no save event follows.
        SnapshotsManager.writeSnapshot(this, name, data.toByteArray(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), "example save").addOnSuccessListener {
            say("save: written $name")
            SnapshotsManager.loadSnapshotByteArray(this, name, -1, object : DataCallBack<ByteArray> {
                // toByteArray and String(ByteArray) both use UTF-8 in Kotlin, so "level 7, 1200
                // gold" comes back as written.
                override fun onSuccess(data: ByteArray) = say("save: read back \"${String(data)}\"")
                override fun onFailure(errorMsg: String) = say("save: read failed $errorMsg")
            })
        }
    }
}
