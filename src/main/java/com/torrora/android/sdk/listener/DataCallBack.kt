/*
 * Generic callback that delivers either a typed result or an error message.
 */
package com.torrora.android.sdk.listener

interface DataCallBack<T> {
    fun onSuccess(data: T)
    fun onFailure(errorMsg: String)
}
