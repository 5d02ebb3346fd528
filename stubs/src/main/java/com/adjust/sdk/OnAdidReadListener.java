/* Stand-in for Adjust (com.adjust.sdk:adjust-android): attribution, did not resolve here; logs what it is given. */
package com.adjust.sdk;

public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
