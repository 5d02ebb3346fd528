/* Stand-in for Google Play Billing (com.android.billingclient:billing): the Play Store service, not rebuilt; unpaid unless a test sets the next purchase result. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One client of the store. The store itself (the catalogue, the purchases the user owns, the
 * country) is process-wide and set by tests through the static calls below. Every answer comes
 * on the main looper, as from the store's service.
 */
public class BillingClient {

    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    /** Owned purchases and their product type, until consumed. */
    private static final List<Owned> owned = new ArrayList<>();
    private static int nextPurchaseResult = BillingResponseCode.USER_CANCELED;
    private static String countryCode = "US";
    private static boolean productDetailsSupported = true;
    private static final SecureRandom random = new SecureRandom();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Stand-in only: the store's catalogue from now on (replaces what was set before). */
    public static synchronized void setProducts(ProductDetails... details) {
        products.clear();
        for (ProductDetails d : details) {
            products.put(d.getProductId(), d);
        }
    }

    /**
     * Stand-in only: how the next purchase flow ends. OK makes the purchase (the user paid);
     * any other code (USER_CANCELED, ERROR, ...) ends it so. It applies once; after it, flows end
     * USER_CANCELED again.
     */
    public static synchronized void setNextPurchaseResult(int responseCode) {
        nextPurchaseResult = responseCode;
    }

    /** Stand-in only: the country the billing config reports ("US" until set). */
    public static synchronized void setCountryCode(String code) {
        countryCode = code;
    }

    /** Stand-in only: the purchases the user owns now (made and not consumed). */
    public static synchronized List<Purchase> getOwnedPurchases() {
        List<Purchase> list = new ArrayList<>();
        for (Owned o : owned) {
            list.add(o.purchase);
        }
        return list;
    }

    /** Stand-in only: an empty store again (no products, no purchases, "US", unpaid). */
    public static synchronized void reset() {
        products.clear();
        owned.clear();
        nextPurchaseResult = BillingResponseCode.USER_CANCELED;
        countryCode = "US";
        productDetailsSupported = true;
    }

    /** Stand-in only: an older store that knows SkuDetails but not ProductDetails. */
    public static synchronized void setProductDetailsSupported(boolean supported) {
        productDetailsSupported = supported;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Ready at once and always OK, and onBillingServiceDisconnected is never called; Play
        // Billing binds to the store's service asynchronously and can fail to connect or drop
        // later.
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return disconnected();
        }
        boolean supported;
        synchronized (BillingClient.class) {
            // Any feature name but PRODUCT_DETAILS counts as supported, while the real client
            // answers each feature from what the store offers.
            supported = productDetailsSupported || !FeatureType.PRODUCT_DETAILS.equals(feature);
        }
        return result(supported ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        if (!ready) {
            main.post(() -> l.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        // Answers even after setProductDetailsSupported(false); a store without product details
        // makes the real client return FEATURE_NOT_SUPPORTED here.
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product p : params.getProductList()) {
                ProductDetails d = products.get(p.getProductId());
                if (d != null && d.getProductType().equals(p.getProductType())) {
                    found.add(d);
                }
            }
        }
        main.post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        if (!ready) {
            main.post(() -> l.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        try {
            synchronized (BillingClient.class) {
                for (String id : params.getSkusList()) {
                    ProductDetails d = products.get(id);
                    if (d != null && d.getProductType().equals(params.getSkuType())) {
                        found.add(new SkuDetails(skuJson(d).toString()));
                    }
                }
            }
        } catch (JSONException e) {
            main.post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.ERROR, e.getMessage()), null));
            return;
        }
        main.post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        if (!ready) {
            main.post(() -> l.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Owned o : owned) {
                if (o.type.equals(params.getProductType())) {
                    found.add(o.purchase);
                }
            }
        }
        main.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found));
    }

    /**
     * Starts the purchase screen; its outcome reaches the PurchasesUpdatedListener. The user pays
     * only when a test set the next result to OK, else the flow ends as that test set it
     * (USER_CANCELED by default).
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is never used: no purchase screen opens, and the outcome comes from
        // setNextPurchaseResult rather than from a user.
        if (!ready) {
            return disconnected();
        }
        List<String> ids = new ArrayList<>();
        String type;
        if (params.getSkuDetails() != null) {
            ids.add(params.getSkuDetails().getSku());
            type = params.getSkuDetails().getType();
        } else if (!params.getProductDetailsParamsList().isEmpty()) {
            for (BillingFlowParams.ProductDetailsParams p : params.getProductDetailsParamsList()) {
                ids.add(p.getProductDetails().getProductId());
            }
            type = params.getProductDetailsParamsList().get(0).getProductDetails().getProductType();
        } else {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product in the billing flow params");
        }
        int code;
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            for (String id : ids) {
                if (!products.containsKey(id)) {
                    return result(BillingResponseCode.ITEM_UNAVAILABLE, "Product " + id + " is not available");
                }
            }
            code = nextPurchaseResult;
            nextPurchaseResult = BillingResponseCode.USER_CANCELED;
            if (code == BillingResponseCode.OK) {
                for (Purchase p : getOwnedPurchases()) {
                    if (!Collections.disjoint(p.getProducts(), ids)) {
                        code = BillingResponseCode.ITEM_ALREADY_OWNED;
                    }
                }
            }
            if (code == BillingResponseCode.OK) {
                try {
                    // The signature is empty, whereas Play returns a signature over each
                    // purchase's JSON for the app to verify.
                    purchase = new Purchase(purchaseJson(ids, type, params).toString(), "");
                } catch (JSONException e) {
                    return result(BillingResponseCode.ERROR, e.getMessage());
                }
                owned.add(new Owned(purchase, type));
            }
        }
        BillingResult outcome = result(code, code == BillingResponseCode.OK ? "" : "Purchase flow ended with " + code);
        List<Purchase> purchases = purchase == null ? null : Collections.singletonList(purchase);
        main.post(() -> listener.onPurchasesUpdated(outcome, purchases));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        if (!ready) {
            main.post(() -> l.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Owned o : owned) {
                Purchase p = o.purchase;
                if (p.getPurchaseToken().equals(params.getPurchaseToken())) {
                    try {
                        JSONObject json = new JSONObject(p.getOriginalJson());
                        json.put("acknowledged", true);
                        o.purchase = new Purchase(json.toString(), p.getSignature());
                        code = BillingResponseCode.OK;
                    } catch (JSONException e) {
                        code = BillingResponseCode.ERROR;
                    }
                }
            }
        }
        BillingResult outcome = result(code, "");
        main.post(() -> l.onAcknowledgePurchaseResponse(outcome));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        if (!ready) {
            main.post(() -> l.onConsumeResponse(disconnected(), params.getPurchaseToken()));
            return;
        }
        boolean removed;
        synchronized (BillingClient.class) {
            removed = owned.removeIf(o -> o.purchase.getPurchaseToken().equals(params.getPurchaseToken()));
        }
        BillingResult outcome = result(removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, "");
        main.post(() -> l.onConsumeResponse(outcome, params.getPurchaseToken()));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener l) {
        if (!ready) {
            main.post(() -> l.onBillingConfigResponse(disconnected(), null));
            return;
        }
        BillingConfig config;
        synchronized (BillingClient.class) {
            config = new BillingConfig(countryCode);
        }
        main.post(() -> l.onBillingConfigResponse(result(BillingResponseCode.OK, ""), config));
    }

    private JSONObject purchaseJson(List<String> ids, String type, BillingFlowParams params) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000),
                random.nextInt(10000), random.nextInt(100000)));
        json.put("packageName", context.getPackageName());
        if (ids.size() == 1) {
            json.put("productId", ids.get(0));
        } else {
            json.put("productIds", new JSONArray(ids));
        }
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseState", 0);
        byte[] token = new byte[48];
        random.nextBytes(token);
        json.put("purchaseToken", Base64.getUrlEncoder().withoutPadding().encodeToString(token));
        if (params.getObfuscatedAccountId() != null) {
            json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
        }
        if (params.getObfuscatedProfileId() != null) {
            json.put("obfuscatedProfileId", params.getObfuscatedProfileId());
        }
        json.put("quantity", 1);
        json.put("autoRenewing", ProductType.SUBS.equals(type));
        json.put("acknowledged", false);
        return json;
    }

    private static JSONObject skuJson(ProductDetails d) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("productId", d.getProductId());
        json.put("type", d.getProductType());
        json.put("title", d.getTitle());
        json.put("description", d.getDescription());
        if (d.getOneTimePurchaseOfferDetails() != null) {
            json.put("price", d.getOneTimePurchaseOfferDetails().getFormattedPrice());
            json.put("price_amount_micros", d.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
            json.put("price_currency_code", d.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
        } else {
            ProductDetails.PricingPhase phase =
                    d.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
            json.put("price", phase.getFormattedPrice());
            json.put("price_amount_micros", phase.getPriceAmountMicros());
            json.put("price_currency_code", phase.getPriceCurrencyCode());
        }
        return json;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    private static class Owned {
        Purchase purchase;
        final String type;

        Owned(Purchase purchase, String type) {
            this.purchase = purchase;
            this.type = type;
        }
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing, and build() never checks for it, whereas Play Billing's build throws
         * unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    /**
     * Lacks Play Billing's SERVICE_TIMEOUT and NETWORK_ERROR codes.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    /** The older name of ProductType (SkuDetails queries). */
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    /**
     * Only two of Play Billing's feature names exist here.
     */
    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String PRODUCT_DETAILS = "productDetails";

        private FeatureType() {
        }
    }
}
