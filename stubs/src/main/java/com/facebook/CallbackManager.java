/* Stand-in for Facebook Login and Graph (com.facebook.android:facebook-login): a sign-in service, not rebuilt; signs in as the account a test set. */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/** Routes the result of a Facebook screen (by request code) to the callback registered for it. */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
