/* Stand-in for Facebook Login and Graph (com.facebook.android:facebook-login): a sign-in service, not rebuilt; signs in as the account a test set. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
