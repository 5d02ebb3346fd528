/*
 * Holds one goods entry's id, which starts as an empty string rather than null.
 */
package com.torrora.android.sdk.bean;

/**
 * One entry of /v1/system/goodsList.
 */
public class GoodsData {
    private String goodsId = "";

    public String getGoodsId() { return goodsId; }
}
