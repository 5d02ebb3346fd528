/*
 * A holder with public fields and no logic; whoever builds it fills every field, including
 * amountMicros next to the price text.
 */
package com.torrora.android.sdk.bean;

/**
 * A Play product as StoreManager hands it to the game.
 */
public class GoogleSku {
    public String skuId;
    public String type;
    public String title;
    public String name;
    public String price;
    public String currency;
    public long amountMicros;
}
