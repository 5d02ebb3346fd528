package com.torrelia.login

import com.torrora.android.sdk.SDKImpl

class BindCallback : ThirdBindDialog.Callback {
    override fun onBindClick() {
        // Same call as the fallback bind path in showUserCenterDialog.
        SDKImpl.OZS().YHV(SDKImpl.OZS().activity)
    }

    override fun onCancel() {
    }
}
