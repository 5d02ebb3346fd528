/* Stand-in for the QooApp open SDK (vendor AAR, not on Maven Central): a sign-in service, not rebuilt; signs in as the account a test set. */
package com.qooapp.opensdk.common;

public interface QooAppCallback {
    void onSuccess(String response);

    void onError(String error);
}
