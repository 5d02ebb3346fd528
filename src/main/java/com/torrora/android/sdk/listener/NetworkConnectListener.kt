package com.torrora.android.sdk.listener

/**
 * The game's listener for the network connection; the SDK only holds it.
 */
interface NetworkConnectListener
