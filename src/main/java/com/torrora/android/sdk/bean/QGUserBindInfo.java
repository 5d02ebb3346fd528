/*
 * A mutable holder for the user's bindings: one boolean per login provider, plus account-name
 * strings for most of them and a phone number. It has no logic and no validation. A flag and its
 * name are set separately, so a bound provider can have an empty name, and setting a name does not
 * set its flag. Whoever builds it is responsible for keeping the two in step.
 */
package com.torrora.android.sdk.bean;

/**
 * Which accounts the logged-in user has bound, as SessionDataManager.buildBindInfo() reports them.
 */
public class QGUserBindInfo {
    /**
     * All sixteen flags start false, so any provider the builder never sets reads as unbound.
     */
    private boolean bindFacebook;
    private boolean bindGoogle;
    private boolean bindEmail;
    private boolean bindVk;
    private boolean bindPlay;
    private boolean bindLine;
    private boolean bindTwitter;
    private boolean bindNaver;
    /**
     * bind94Hi and bindSteam have no matching account-name field, so a caller can learn only
     * whether they are bound.
     */
    private boolean bind94Hi;
    private boolean bindTapTap;
    private boolean bindPPID;
    private boolean bindApple;
    private boolean bindTikTok;
    private boolean bindKaKao;
    /**
     * bindPhone pairs with phoneNum below rather than with an account-name field.
     */
    private boolean bindPhone;
    private boolean bindSteam;
    /**
     * Every name starts as an empty string rather than null, so a caller can show it without a
     * null check unless a setter was handed null.
     */
    private String fbAccountName = "";
    private String googleAccountName = "";
    private String emailAccountName = "";
    private String vkAccountName = "";
    private String playAccountName = "";
    private String lineAccountName = "";
    private String twitterAccountName = "";
    private String naverAccountName = "";
    private String tapTapAccountName = "";
    private String ppidAccountName = "";
    private String appleAccountName = "";
    private String tiktokAccountName = "";
    private String kakaoAccountName = "";
    /**
     * The phone number follows the same empty-string default as the account names.
     */
    private String phoneNum = "";

    public boolean isBindFacebook() { return bindFacebook; }
    /**
     * Each setter writes only its own field; binding or unbinding one provider never clears
     * another's flag or name.
     */
    public void setBindFacebook(boolean bind) { bindFacebook = bind; }
    public boolean isBindGoogle() { return bindGoogle; }
    public void setBindGoogle(boolean bind) { bindGoogle = bind; }
    public boolean isBindEmail() { return bindEmail; }
    public void setBindEmail(boolean bind) { bindEmail = bind; }
    public boolean isBindVk() { return bindVk; }
    public void setBindVk(boolean bind) { bindVk = bind; }
    public boolean isBindPlay() { return bindPlay; }
    public void setBindPlay(boolean bind) { bindPlay = bind; }
    public boolean isBindLine() { return bindLine; }
    public void setBindLine(boolean bind) { bindLine = bind; }
    public boolean isBindTwitter() { return bindTwitter; }
    public void setBindTwitter(boolean bind) { bindTwitter = bind; }
    public boolean isBindNaver() { return bindNaver; }
    public void setBindNaver(boolean bind) { bindNaver = bind; }
    public boolean isBind94Hi() { return bind94Hi; }
    public void setBind94Hi(boolean bind) { bind94Hi = bind; }
    public boolean isBindTapTap() { return bindTapTap; }
    public void setBindTapTap(boolean bind) { bindTapTap = bind; }
    public boolean isBindPPID() { return bindPPID; }
    public void setBindPPID(boolean bind) { bindPPID = bind; }
    public boolean isBindApple() { return bindApple; }
    public void setBindApple(boolean bind) { bindApple = bind; }
    public boolean isBindTikTok() { return bindTikTok; }
    public void setBindTikTok(boolean bind) { bindTikTok = bind; }
    public boolean isBindKaKao() { return bindKaKao; }
    public void setBindKaKao(boolean bind) { bindKaKao = bind; }
    public boolean isBindPhone() { return bindPhone; }
    public void setBindPhone(boolean bind) { bindPhone = bind; }
    public boolean isBindSteam() { return bindSteam; }
    public void setBindSteam(boolean bind) { bindSteam = bind; }
    public String getFbAccountName() { return fbAccountName; }
    /**
     * The name setters accept null and store it as given, which replaces the empty-string default.
     */
    public void setFbAccountName(String name) { fbAccountName = name; }
    public String getGoogleAccountName() { return googleAccountName; }
    public void setGoogleAccountName(String name) { googleAccountName = name; }
    public String getEmailAccountName() { return emailAccountName; }
    public void setEmailAccountName(String name) { emailAccountName = name; }
    public String getVkAccountName() { return vkAccountName; }
    public void setVkAccountName(String name) { vkAccountName = name; }
    public String getPlayAccountName() { return playAccountName; }
    public void setPlayAccountName(String name) { playAccountName = name; }
    public String getLineAccountName() { return lineAccountName; }
    public void setLineAccountName(String name) { lineAccountName = name; }
    public String getTwitterAccountName() { return twitterAccountName; }
    public void setTwitterAccountName(String name) { twitterAccountName = name; }
    public String getNaverAccountName() { return naverAccountName; }
    public void setNaverAccountName(String name) { naverAccountName = name; }
    public String getTapTapAccountName() { return tapTapAccountName; }
    public void setTapTapAccountName(String name) { tapTapAccountName = name; }
    public String getPpidAccountName() { return ppidAccountName; }
    public void setPpidAccountName(String name) { ppidAccountName = name; }
    public String getAppleAccountName() { return appleAccountName; }
    public void setAppleAccountName(String name) { appleAccountName = name; }
    public String getTiktokAccountName() { return tiktokAccountName; }
    public void setTiktokAccountName(String name) { tiktokAccountName = name; }
    public String getKakaoAccountName() { return kakaoAccountName; }
    public void setKakaoAccountName(String name) { kakaoAccountName = name; }
    public String getPhoneNum() { return phoneNum; }
    /**
     * Unlike the name setters above, this one uses this.phoneNum because its parameter has the
     * same name as the field.
     */
    public void setPhoneNum(String phoneNum) { this.phoneNum = phoneNum; }
}
