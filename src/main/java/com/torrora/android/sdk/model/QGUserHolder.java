/*
 * Plain bean. HWLoginActivity sets only stateCode, which leaves errorCode at 0 and msg null.
 */
package com.torrora.android.sdk.model;

/**
 * The state of a login as the game gets it: 1 success, 2 cancelled, 3 failed (with errorCode and msg).
 */
public class QGUserHolder {
    private int stateCode;
    private String msg;
    private int errorCode;

    public int getStateCode() { return stateCode; }
    public void setStateCode(int stateCode) { this.stateCode = stateCode; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }

    @Override
    public String toString() {
        // A success built that way prints stateCode:1,errorCode:0,msg:null.
        return "stateCode:" + stateCode + ",errorCode:" + errorCode + ",msg:" + msg;
    }
}
