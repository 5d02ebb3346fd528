/*
 * A mutable holder for the logged-in user's ids, token, provider details and status flags, with no
 * logic beyond toString.
 */
package com.torrora.android.sdk.bean;

/**
 * The logged-in user as the game sees it; built by SessionDataManager.buildUserData().
 */
public class QGUserData {
    private String uid = "";
    /**
     * displayUid is the only string without a default, so getDisplayUid returns null until it is
     * set, while the other strings start empty.
     */
    private String displayUid;
    private String userName = "";
    private String token = "";
    private String openType = "";
    private String otherUid = "";
    private String otherToken = "";
    /**
     * All three flags start false, so a builder that skips them reports a returning, non-guest,
     * non-pre-registered user.
     */
    private boolean isGuest;
    private boolean isNewUser;
    private boolean isPreReg;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getDisplayUid() { return displayUid; }
    public void setDisplayUid(String displayUid) { this.displayUid = displayUid; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getOpenType() { return openType; }
    public void setOpenType(String openType) { this.openType = openType; }
    public String getOtherUid() { return otherUid; }
    public void setOtherUid(String otherUid) { this.otherUid = otherUid; }
    public String getOtherToken() { return otherToken; }
    public void setOtherToken(String otherToken) { this.otherToken = otherToken; }
    public boolean isGuest() { return isGuest; }
    public void setGuest(boolean guest) { isGuest = guest; }
    public boolean isNewUser() { return isNewUser; }
    public void setNewUser(boolean newUser) { isNewUser = newUser; }
    public boolean isPreReg() { return isPreReg; }
    public void setPreReg(boolean preReg) { isPreReg = preReg; }

    @Override
    public String toString() {
        // Only uid, userName, openType, isGuest and isNewUser are printed; the token, otherUid,
        // otherToken, displayUid and isPreReg are left out. Example:
        // uid:7,userName:a,openType:1,isGuest:false,isNewUser:true.
        return "uid:" + uid + ",userName:" + userName + ",openType:" + openType + ",isGuest:" + isGuest
                + ",isNewUser:" + isNewUser;
    }
}
