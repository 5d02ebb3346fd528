/*
 * A mutable holder for one store product's id, name, description, price text, currency and price
 * as a long, with no logic. The strings have no defaults and stay null until their setters run.
 */
package com.torrora.android.sdk.bean;

/**
 * A Play product as StoreSkuQuery hands it to the game.
 */
public class StoreSku {
    private String productId;
    private String productName;
    private String productDesc;
    private String price;
    private String currency;
    /**
     * A long rather than a string like price, and 0 until setMicrosPrice is called.
     */
    private long microsPrice;

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public long getMicrosPrice() { return microsPrice; }
    public void setMicrosPrice(long microsPrice) { this.microsPrice = microsPrice; }
}
