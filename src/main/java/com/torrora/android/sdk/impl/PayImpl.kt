/*
 * Sends two payment requests through ApiClient and reports their results to optional caller
 * callbacks. getAllGoodsIds fetches the goods list, parses its ids with Gson and hands them to
 * SDKImpl to query SKU details. checkOrderStatus asks for an order's status code.
 */
package com.torrora.android.sdk.impl

import android.util.Log
import com.qg.gson.Gson
import com.qg.gson.reflect.TypeToken
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.bean.GoodsData
import com.torrora.android.sdk.listener.DataCallBack
import com.torrora.android.sdk.listener.QueryGoogleSkuListener
import com.torrelia.login.ApiCallback
import com.torrelia.login.ApiClient
import com.torrelia.login.SdkException
import org.json.JSONObject

object PayImpl {

    fun getAllGoodsIds(listener: QueryGoogleSkuListener?) {
        ApiClient.request("/v1/system/goodsList", null, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                Log.d("GSPayImpl", "onSuccess $result")
                // When data is missing or not an array, the listener gets an empty list instead; a
                // failed request also yields an empty list.
                result.optJSONArray("data")?.let {
                    val list: ArrayList<GoodsData> = Gson()
                        .fromJson(it.toString(), object : TypeToken<ArrayList<GoodsData>>() {}.type)
                    // Ids keep the server's order, duplicates included; an empty array still
                    // reaches querySkuDetails.
                    val ids = mutableListOf<String>().apply {
                        list.forEach {
                            add(it.goodsId)
                        }
                    }
                    SDKImpl.getInstance().querySkuDetails(ids, listener)
                } ?: listener?.onResult(emptyList())
            }

            override fun onFailed(error: SdkException) {
                listener?.onResult(emptyList())
            }
        })
    }

    fun checkOrderStatus(cpOrderNo: String, callback: DataCallBack<Int>?) {
        val params = mutableMapOf<String, String>()
        // orderNo always carries the fixed value CPORDER, while the caller's id goes in cpOrderNo.
        params["orderNo"] = "CPORDER"
        params["cpOrderNo"] = cpOrderNo

        ApiClient.request("/v1/auth/queryOrder", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                Log.d("GSPayImpl", "checkOrderStatus $result")
                // -1 is reported when data is absent; if data lacks resultCode, optInt yields 0.
                var status = -1
                result.optJSONObject("data")?.let {
                    status = it.optInt("resultCode")
                }
                callback?.onSuccess(status)
            }

            override fun onFailed(error: SdkException) {
                Log.w("GSPayImpl", "checkOrderStatus $error")
                callback?.onFailure(error.errorMessage)
            }
        })
    }
}
