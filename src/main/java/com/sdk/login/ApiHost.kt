/*
 * Each read of an empty BASE_URL goes back to the manifest; any non-empty value set here wins.
 */
package com.sdk.login

import com.torrelia.login.ConfigReader
import com.torrora.android.sdk.SDKImpl

/**
 * Where the SDK's server is: the manifest meta-data "QG_API_HOST", unless set here.
 */
object ApiHost {
    var BASE_URL: String = ""
        get() = field.ifEmpty { ConfigReader.getString(SDKImpl.getInstance().getContext(), "QG_API_HOST") }
}
