/*
 * One eager instance answers three payment switches: one comes from SdkConfig, the other two are
 * boolean manifest meta-data read through ConfigReader with the SDK's context.
 */
package com.sdk.internal;

import com.torrelia.login.ConfigReader;
import com.torrelia.login.SdkConfig;
import com.torrora.android.sdk.SDKImpl;

/**
 * The payment switches. useGooglePrice is SdkConfig's useGoogleChannel; the others are manifest
 * meta-data under their own names, like SdkConfig's.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** Payments are reported in the store's price and currency, not the game's. */
    public boolean getUseGooglePrice() {
        return SdkConfig.instance.useGoogleChannel;
    }

    /** The store's price and currency are kept on the order even when payments are reported in the game's. */
    public boolean getGooglePriceAlt() {
        return setting("googlePriceAlt");
    }

    /** Store test (sandbox) purchases are left out of the payment reports. */
    public boolean isSandbox() {
        return setting("isSandbox");
    }

    /**
     * Reads the value on every call instead of caching it.
     */
    private static boolean setting(String key) {
        return ConfigReader.INSTANCE.getBoolean(SDKImpl.getInstance().getContext(), key);
    }
}
