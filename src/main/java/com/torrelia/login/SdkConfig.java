/*
 * Holds every switch as a public boolean field on one eagerly created object, so callers read and
 * write the fields directly. load fills the fields by reflection, using each field's name as its
 * manifest key. Adding a public boolean field is therefore enough to make it configurable. The
 * many accessor methods are aliases that read these same fields.
 */
package com.torrelia.login;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The SDK's switches, set by the game in its manifest meta-data under the field's name (e.g.
 * {@code <meta-data android:name="openNewLogin" android:value="true"/>}). One object under the
 * accessor names the callers use: get(), instance(), instance, getInstance(), current(); it is also
 * the game config that SDKImpl.getConfig() returns.
 */
public class SdkConfig {
    public static final SdkConfig instance = new SdkConfig();

    public boolean openNewLogin;
    public boolean agreementDisabled;
    public boolean hideLandscapeButtons;
    public boolean hideNavBar;
    public boolean hideLogout;
    public boolean hideTrashAccount;
    public boolean disableUnbind;
    public boolean showUid;
    public boolean showDmaOption;
    public boolean showDmaBanner;
    public boolean addFriendsPermission;
    /**
     * From showLogo to useGoogleChannel the defaults are true, so the manifest must set "false" to
     * turn them off; every other switch starts false.
     */
    public boolean showLogo = true;
    public boolean useSwitchAccount = true;
    public boolean isUserCenterEnabled = true;
    public boolean isGooglePlayEnabled = true;
    public boolean isFacebookEnabled = true;
    public boolean hasFacebookConfig = true;
    public boolean googleBillingEnabled = true;
    public boolean useGoogleChannel = true;
    public boolean noAutoLogin;
    public boolean isNoLoginView;
    public boolean showLoginServicesAndPrivacyPolicy;
    public boolean showServicesAndPrivacyPolicy;
    public boolean showFacebookLargeBtn;
    public boolean disableTrashAccount;

    public static SdkConfig get() { return instance; }
    public static SdkConfig instance() { return instance; }
    public static SdkConfig getInstance() { return instance; }
    public static SdkConfig current() { return instance; }

    /** Reads every switch that the manifest sets; the others keep their defaults. */
    public void load(Context context) {
        for (Field field : SdkConfig.class.getFields()) {
            // getFields returns only public fields, and non-boolean or static ones, such as
            // instance, are skipped.
            if (field.getType() != boolean.class || Modifier.isStatic(field.getModifiers())) continue;
            if (ConfigReader.INSTANCE.getString(context, field.getName()).isEmpty()) continue;
            try {
                // Example: a manifest giving hideLogout the value true and naming no showLogo
                // leaves hideLogout true and showLogo at its default true. A field that cannot be
                // set keeps its current value, as the exception is ignored.
                field.setBoolean(this, ConfigReader.INSTANCE.getBoolean(context, field.getName()));
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    public boolean getUseLogo() { return showLogo; }
    public boolean isShowLogo() { return showLogo; }
    public boolean isLogoShown() { return showLogo; }
    public boolean noAutoLogin() { return noAutoLogin; }
    public boolean showLoginServicesAndPrivacyPolicy() { return showLoginServicesAndPrivacyPolicy; }
    public boolean showServicesAndPrivacyPolicy() { return showServicesAndPrivacyPolicy; }
    public boolean showFacebookLargeBtn() { return showFacebookLargeBtn; }
    public boolean disableTrashAccount() { return disableTrashAccount; }
    /**
     * Reads addFriendsPermission despite the different name.
     */
    public boolean addFacebookFriendPermissions() { return addFriendsPermission; }
}
