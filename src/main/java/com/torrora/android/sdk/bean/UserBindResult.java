/*
 * The outcome of a bind or unbind, built only through ok, failed or canceled, so the state code
 * always matches the fields that were filled.
 */
package com.torrora.android.sdk.bean;

/**
 * The result of a bind or unbind, handed to QuickGameManager.QGUserBindCallback.
 */
public class UserBindResult {
    /**
     * getState returns exactly one of these three values.
     */
    public static final int SUCCESS = 1;
    public static final int FAILED = 2;
    public static final int CANCELED = 3;

    /**
     * state and openType are final and set by the private constructor; the other fields stay null
     * unless that state's factory fills them, so a canceled result has null token, nickName and
     * errorMsg.
     */
    private final int state;
    private final String openType;
    private String nickName;
    private String buid;
    private String token;
    private String errorCode;
    private String errorMsg;

    private UserBindResult(int state, String openType) {
        this.state = state;
        this.openType = openType;
    }

    public static UserBindResult ok(String openType, String nickName, String buid, String token) {
        UserBindResult result = new UserBindResult(SUCCESS, openType);
        result.nickName = nickName;
        result.buid = buid;
        result.token = token;
        return result;
    }

    /**
     * A failed result carries the error code and message but leaves nickName, buid and token null.
     */
    public static UserBindResult failed(String openType, String errorCode, String errorMsg) {
        UserBindResult result = new UserBindResult(FAILED, openType);
        result.errorCode = errorCode;
        result.errorMsg = errorMsg;
        return result;
    }

    public static UserBindResult canceled(String openType) {
        return new UserBindResult(CANCELED, openType);
    }

    public int getState() { return state; }
    public String getOpenType() { return openType; }
    public String getNickName() { return nickName; }
    public String getBuid() { return buid; }
    public String getToken() { return token; }
    public String getErrorCode() { return errorCode; }
    public String getErrorMsg() { return errorMsg; }
}
