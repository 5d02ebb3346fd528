package com.torrora.android.sdk.http.bean

/**
 * Reads a server flag whose true value is 0.
 */
class BooleanType0Adapter : FlagAdapter(0)
