/* Stand-in for Facebook Login and Graph (com.facebook.android:facebook-login): a sign-in service, not rebuilt; signs in as the account a test set. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Login starts the Facebook login screen for a result (request code LOGIN_REQUEST_CODE). Its
 * result, handed to CallbackManager.onActivityResult, ends the login: RESULT_OK signs in as the
 * account a test set (cancel when none is set), RESULT_CANCELED cancels, any other code is an
 * authorization error.
 */
public class LoginManager {

    public static final int LOGIN_REQUEST_CODE = 64206;

    private static final LoginManager instance = new LoginManager();
    private static String[] account;

    private Set<String> pendingPermissions;
    /**
     * A plain string here; the real getter and setter use the LoginBehavior enum.
     */
    private String loginBehavior = "NATIVE_WITH_FALLBACK";
    /**
     * A plain string here; the real getter and setter use the DefaultAudience enum.
     */
    private String defaultAudience = "FRIENDS";

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /** Stand-in only: the Facebook account that logs in from now on (null id: the user cancels). */
    public static synchronized void setAccount(String userId, String name, String token) {
        account = userId == null ? null : new String[]{userId, name == null ? "" : name, token};
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                (resultCode, data) -> onLoginResult(resultCode, callback));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public String getLoginBehavior() {
        return loginBehavior;
    }

    public void setLoginBehavior(String behavior) {
        loginBehavior = behavior;
    }

    public String getDefaultAudience() {
        return defaultAudience;
    }

    public void setDefaultAudience(String audience) {
        defaultAudience = audience;
    }

    /** Opens the login screen. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        synchronized (this) {
            pendingPermissions = new LinkedHashSet<>(permissions);
        }
        Intent intent = new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    private boolean onLoginResult(int resultCode, FacebookCallback<LoginResult> callback) {
        Set<String> permissions;
        String[] chosen;
        synchronized (this) {
            permissions = pendingPermissions;
            pendingPermissions = null;
        }
        synchronized (LoginManager.class) {
            chosen = account;
        }
        if (permissions == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || (resultCode == Activity.RESULT_OK && chosen == null)) {
            callback.onCancel();
        } else if (resultCode != Activity.RESULT_OK) {
            callback.onError(new FacebookAuthorizationException("Login failed with result code " + resultCode));
        } else {
            // Every requested permission is granted and none is declined; with the real SDK the
            // user can decline some of them.
            AccessToken token = new AccessToken(chosen[2], chosen[0], permissions, Collections.emptySet(),
                    new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(chosen[0], chosen[1]));
            callback.onSuccess(new LoginResult(token, permissions));
        }
        return true;
    }
}
