/*
 * Looks up Google Play products and the billing country. querySku and querySubsSku pass the id
 * list to the OrderInfoCache singleton. On reply, they convert each ProductDetails into a
 * GoogleSku and then call the listener. getBillingConfigAsync hands its callback straight to
 * BillingCountryFetcher. Price fields come from the one-time offer for in-app items and from the
 * first pricing phase of the first offer for subscriptions.
 */
package com.torrora.android.sdk;

import android.app.Activity;

import com.android.billingclient.api.ProductDetails;
import com.torrora.android.sdk.bean.GoogleSku;
import com.torrora.android.sdk.listener.DataCallBack;
import com.torrora.android.sdk.listener.GoogleSkuListener;
import com.torrelia.login.BillingCountryFetcher;
import com.torrelia.login.OrderInfoCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StoreManager {
    public static void getBillingConfigAsync(Activity activity,
                                             DataCallBack<String> dataCallBack) {
        BillingCountryFetcher.fetchCountryCode(activity, dataCallBack);
    }

    public static void querySku(List<String> skuList, final GoogleSkuListener listener) {
        // The conversion runs inside the cache's reply callback, so listener.onResult fires only
        // when the cache invokes that callback.
        OrderInfoCache.getInstance().queryInAppSkus(skuList, list -> toInAppSkus(listener, list));
    }



    public static void querySubsSku(List<String> skuList, final GoogleSkuListener listener) {
        OrderInfoCache.getInstance().querySubscriptionSkus(skuList, list -> toSubscriptionSkus(listener, list));
    }

    /**
     * A null list still reaches listener.onResult, as an empty list, so the listener never
     * receives null from this method.
     */
    private static void toSubscriptionSkus(GoogleSkuListener listener, List list) {
        //组装成公开sdk到处的商品列表
        List<GoogleSku> googleSkus = new ArrayList<>();
        if (list!=null){
            Iterator<ProductDetails> iterator = list.iterator();
            while (iterator.hasNext()) {
                ProductDetails skuDetail = iterator.next();
                GoogleSku googleSku = new GoogleSku();
                googleSku.skuId = skuDetail.getProductId();
                googleSku.type = skuDetail.getProductType();
                googleSku.title = skuDetail.getTitle();
                googleSku.name = skuDetail.getName();
                // Prices are read from offer 0, phase 0, and later offers and phases are ignored.
                // amountMicros is in millionths of the currency unit, so 1990000 micros is 1.99 in
                // the currency given.
                if (skuDetail.getSubscriptionOfferDetails()!=null){
                    if (skuDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0)!=null){
                        ProductDetails.PricingPhase offerBean = skuDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
                        googleSku.price = offerBean.getFormattedPrice();
                        googleSku.currency = offerBean.getPriceCurrencyCode();
                        googleSku.amountMicros = offerBean.getPriceAmountMicros();
                    }
                }
                googleSkus.add(googleSku);
            }
        }
        // Called once per reply, after every item has been added in the order received.
        listener.onResult(googleSkus);
    }

    private static void toInAppSkus(GoogleSkuListener listener, List list){
        List<GoogleSku> googleSkus = new ArrayList<>();
        if (list!=null){
            Iterator<ProductDetails> iterator = list.iterator();
            while (iterator.hasNext()) {
                ProductDetails skuDetail = iterator.next();
                GoogleSku googleSku = new GoogleSku();
                googleSku.skuId = skuDetail.getProductId();
                googleSku.type = skuDetail.getProductType();
                googleSku.title = skuDetail.getTitle();
                googleSku.name = skuDetail.getName();
                // With no one-time offer, price, currency and amountMicros keep whatever values
                // GoogleSku starts with, but the item is still added to the list.
                if (skuDetail.getOneTimePurchaseOfferDetails()!=null){
                    googleSku.price = skuDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    googleSku.currency = skuDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                    googleSku.amountMicros = skuDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                }
                googleSkus.add(googleSku);
            }
        }
        listener.onResult(googleSkus);
    }
}
