/*
 * Gives every sign-in provider one listener type whose hooks do nothing by default, so a caller
 * overrides only the events it needs. Each final alias forwards to one of five overridable hooks.
 * Final methods cannot be overridden, so every provider's call reaches the same hook whatever name
 * it uses. onInit and onInitError have no aliases and are called directly.
 */
package com.torrelia.login;

/**
 * The result of a third-party sign-in (Google, Facebook, Play Games, QooApp, Twitter, Line, ...).
 * Every method does nothing until overridden. The providers call each event under several names;
 * those names are final and lead to one method each: onStart, onSuccess, onCancel, onError,
 * onLogout. A Java class, so an override may declare its String parameters nullable or not.
 */
public class LoginCallback {

    public void onStart() {
    }

    public final void onLoginStart() {
        onStart();
    }

    /**
     * A signed-in account. Unless overridden, it is handed on as onBindStatusChecked(openId = uid,
     * openToken = accessToken, unionId = userName, openKey = appToken, openType).
     */
    public void onSuccess(String uid, String userName, String accessToken, String appToken, String openType) {
        // Example: onSuccess("u1", "Ann", "t", "k", "8") arrives as onBindStatusChecked("u1", "t",
        // "Ann", "k", "8"). An override of onSuccess that does not call super never reaches
        // onBindStatusChecked.
        onBindStatusChecked(uid, accessToken, userName, appToken, openType);
    }

    public final void onLoginSuccess(String uid, String userName, String accessToken, String appToken, String openType) {
        onSuccess(uid, userName, accessToken, appToken, openType);
    }

    public void onBindStatusChecked(String openId, String openToken, String unionId, String openKey, String openType) {
    }

    public void onCancel(String openType) {
    }

    public final void onLoginCancel(String openType) {
        onCancel(openType);
    }

    public void onError(String openType, String msg) {
    }

    public final void onLoginError(String openType, String msg) {
        onError(openType, msg);
    }

    /**
     * onLoginError, onLoginFailed, onFailed and onFailure all reach onError with their arguments
     * unchanged.
     */
    public final void onLoginFailed(String openType, String msg) {
        onError(openType, msg);
    }

    public final void onFailed(String openType, String msg) {
        onError(openType, msg);
    }

    public final void onFailure(String openType, String msg) {
        onError(openType, msg);
    }

    public void onLogout() {
    }

    public final void onSignOut() {
        onLogout();
    }

    public final void onLogoutSuccess() {
        onLogout();
    }

    public void onInit() {
    }

    public void onInitError(String msg) {
    }
}
