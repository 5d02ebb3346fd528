/*
 * Sends the user to the login screen on bind click; cancelling does nothing.
 */
package com.torrelia.login

import com.torrora.android.sdk.SDKImpl

class BindCallback : ThirdBindDialog.Callback {
    override fun onBindClick() {
        SDKImpl.getInstance().logoutToLoginScreen(SDKImpl.getInstance().activity)
    }

    override fun onCancel() {
    }
}
