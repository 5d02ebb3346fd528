package com.torrora.android.sdk.http.bean

/**
 * Reads a server flag whose true value is 2.
 */
class BooleanType2Adapter : FlagAdapter(2)
