/*
 * Holds one payment's data as plain fields with getters and setters; only payType is guarded,
 * moving through changeType from 0 to one fixed type. A new instance starts with an empty goods id
 * and subject, skuType "inapp" and zero amount and price. The order numbers, currencies and extras
 * start as null.
 */
package com.torrelia.login;

import model.TypeNotMatchException;

/**
 * One payment the game asked for: the game's order (goods, its order number, amount, extras), the
 * SDK's order number once the server made it, and the store's price once the store named it.
 */
public class OrderInfo {
    /** The pay type of an order paid through Google Play. */
    public static final int TYPE_GOOGLE_PLAY = 30;

    private String goodsId = "";
    /** The game's order number (cpOrderNo on the server). */
    private String productOrderId;
    /** The SDK's order number, from the server's createOrder. */
    private String qkOrderNo;
    /**
     * Stays 0.0 when the game gives no amount; nothing here compares it with googlePrice.
     */
    private double doubleAmount;
    private String suggestCurrency;
    private String orderSubject = "";
    private String extrasParams;
    /** "inapp" or "subs" (a subscription). */
    private String skuType = "inapp";
    private double googlePrice;
    private String googleCurrency;
    /** 0 until a pay screen takes the order. */
    private int payType;

    public String getGoodsId() { return goodsId; }
    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public String getProductOrderId() { return productOrderId; }
    public void setProductOrderId(String productOrderId) { this.productOrderId = productOrderId; }
    public String getQkOrderNo() { return qkOrderNo; }
    public void setQkOrderNo(String qkOrderNo) { this.qkOrderNo = qkOrderNo; }
    public double getDoubleAmount() { return doubleAmount; }
    public void setDoubleAmount(double doubleAmount) { this.doubleAmount = doubleAmount; }
    public String getSuggestCurrency() { return suggestCurrency; }
    public void setSuggestCurrency(String suggestCurrency) { this.suggestCurrency = suggestCurrency; }
    public String getOrderSubject() { return orderSubject; }
    public void setOrderSubject(String orderSubject) { this.orderSubject = orderSubject; }
    public String getExtrasParams() { return extrasParams; }
    public void setExtrasParams(String extrasParams) { this.extrasParams = extrasParams; }
    public String getSkuType() { return skuType; }
    public void setSkuType(String skuType) { this.skuType = skuType; }
    public double getGooglePrice() { return googlePrice; }
    public void setGooglePrice(double googlePrice) { this.googlePrice = googlePrice; }
    public String getGoogleCurrency() { return googleCurrency; }
    public void setGoogleCurrency(String googleCurrency) { this.googleCurrency = googleCurrency; }
    /**
     * There is no setter: payType changes only through changeType, and once set it never returns
     * to 0.
     */
    public int getPayType() { return payType; }

    /** Gives the order to the pay screen of this type; an order already taken by another type is refused. */
    public void changeType(int type) throws TypeNotMatchException {
        // Example: a new order (payType 0) accepts changeType(30) and becomes 30, and a second
        // changeType(30) passes. A later changeType(5) throws and leaves payType at 30, while
        // changeType(0) on an untaken order keeps it at 0.
        if (payType != 0 && payType != type) {
            throw new TypeNotMatchException("order " + productOrderId + " has pay type " + payType + ", not " + type);
        }
        payType = type;
    }

    @Override
    public String toString() {
        // Prints only five fields; currency, subject, extras, the store's price and payType are
        // left out.
        return "OrderInfo{goodsId=" + goodsId + ", productOrderId=" + productOrderId + ", qkOrderNo=" + qkOrderNo
                + ", amount=" + doubleAmount + ", skuType=" + skuType + "}";
    }
}
