package com.torrora.android.sdk.listener

/**
 * The game's listener for a Google Play pre-registration; the SDK only holds it.
 */
interface GooglePreRegisterListener
