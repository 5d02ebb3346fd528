/*
 * Static entry points for Adjust attribution: initByGame and getAdId forward to the AdjustHelper
 * singleton, while a static InitCallback slot lets other code register a finish hook and read it
 * back.
 */
package com.torrora.android.sdk;

import android.content.Context;

import com.torrora.android.sdk.listener.DataCallBack;
import com.core.login.AdjustHelper;

public class AdjustManager {

    /**
     * Shared by every caller of this class; a second set replaces the first.
     */
    private static InitCallback initCallback;

    public static InitCallback getInitCallback() {
        return initCallback;
    }

    public static void setInitCallback(InitCallback initCallback) {
        AdjustManager.initCallback = initCallback;
    }

    public static void initByGame(Context context, String appToken, boolean isSandbox) {
        AdjustHelper.getInstance().init(context, appToken, isSandbox);
    }

    public static void getAdId(DataCallBack<String> dataCallBack){
        AdjustHelper.getInstance().fetchAdId(dataCallBack);
    }

    public interface InitCallback {
        void onInitFinish();
    }

}
