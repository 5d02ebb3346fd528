/*
 * Holds the SDK's process-wide state behind one instance that is created when the class loads, and
 * drives its lifecycle. init stores the app id, product code and game callback, then loads
 * SdkConfig. It then either hands off to the agreement screen or posts to /v1/system/init. A
 * successful init stores the parsed InitData in SessionDataManager and starts the analytics, ads,
 * attribution and push pieces. It may also open the DMA and version-check screens before reporting
 * onInitFinished. Login results, logout and the account-deletion flow all report through the SDK
 * callback that init placed in CallbackRegistry.
 */
package com.torrora.android.sdk;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.qg.eventbus.EventBus;
import com.qg.gson.Gson;
import com.torrelia.login.ActivityHelper;
import com.torrelia.login.AdLoader;
import com.torrelia.login.AdMobHelper;
import com.torrelia.login.AppLovinAds;
import com.torrelia.login.ConfigReader;
import com.torrelia.login.ConsentManager;
import com.torrelia.login.DestroyAccountFragment;
import com.torrelia.login.GoogleSkuQuery;
import com.torrelia.login.GsHeartBeatHelper;
import com.torrelia.login.SdkInitializer;
import com.torrelia.login.ThinkingAnalytics;
import com.torrelia.login.ThirdLoginHelper;
import com.torrelia.login.TrashAccountFragment;
import com.torrora.android.sdk.firebase.HWFirebaseManager;
import com.torrelia.login.ApiCallback;
import com.torrelia.login.ApiClient;
import com.torrelia.login.CallbackRegistry;
import com.torrelia.login.LastLoginManager;
import com.torrelia.login.ActionEvent;
import com.torrelia.login.LoginHandler;
import com.torrelia.login.LoginManager;
import com.torrelia.login.SdkConfig;
import com.torrelia.login.SdkException;
import com.torrelia.login.SessionDataManager;
import com.torrora.android.sdk.activity.AgreementActivity;
import com.torrora.android.sdk.activity.CheckActivity;
import com.torrora.android.sdk.activity.DMAOptionActivity;
import com.torrora.android.sdk.http.bean.InitData;
import com.torrora.android.sdk.http.bean.UserData;
import com.torrora.android.sdk.http.bean.Version;
import com.torrora.android.sdk.listener.GooglePurchaseCallback;
import com.torrora.android.sdk.login.HWLoginActivity;
import com.torrora.android.sdk.listener.QueryGoogleSkuListener;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.service.OrderCheckService;

import org.json.JSONObject;

import java.util.List;

import kotlin.Unit;

/**
 * The SDK's core: the application context and the current activity, the game's callbacks
 * (CallbackRegistry), the settings (SdkConfig), init, login result, logout.
 */
public class SDKImpl {
    private static final String TAG = "GSSDKImpl";
    /**
     * Built when the class loads, so getInstance never returns null and every caller shares the
     * appId and newUserListener held here.
     */
    private static final SDKImpl INSTANCE = new SDKImpl();

    /** The game role's id, shown and copied in the user centre. */
    public static String roleId;
    /** The game's own link for the user centre's gift row. */
    public static String customLink;
    /** The community page the user-centre menu opens. */
    public static String facebookCommunityLink = "";

    /**
     * Empty until init runs; getAppId returns whatever the most recent init call passed, including
     * the repeat run after the agreement screen.
     */
    private String appId = "";
    /**
     * Set only through setNewUserListener, so it stays null until the game registers one and
     * readers have to check for that.
     */
    private NewUserListener newUserListener;

    /** The game's listener for a newly registered player. */
    public interface NewUserListener {
        void succeed(String uid, String username);
    }

    public static SDKImpl getInstance() { return INSTANCE; }

    /** The user centre's opener. */
    public static LoginManager getUserCenterManager() { return LoginHandler.INSTANCE; }

    /** The application context; the activity stack is tracked from the first use on. */
    public Context getContext() {
        Application application = ActivityThread.currentApplication();
        // Runs on every getContext and getActivity call, not only the first, so
        // ActivityHelper.track is handed the same application again and again.
        ActivityHelper.INSTANCE.track(application);
        return application;
    }

    /** The activity on top, or null before the game has shown one. */
    public Activity getActivity() {
        // Called only for its side effect, so that tracking has started before topActivity is
        // read; its return value is ignored.
        getContext();
        return ActivityHelper.INSTANCE.topActivity();
    }

    public SdkConfig getConfig() { return SdkConfig.instance; }

    public String getAppId() { return appId; }

    public NewUserListener getNewUserListener() { return newUserListener; }

    public void setNewUserListener(NewUserListener listener) { newUserListener = listener; }

    /**
     * Both payment getters read CallbackRegistry on each call, so they return whatever callback
     * the game registered most recently.
     */
    public QuickGameManager.QGPaymentCallback getPayListener() {
        return CallbackRegistry.INSTANCE.getPaymentCallback();
    }

    public GooglePurchaseCallback getPayWithPurchaseListener() {
        return CallbackRegistry.INSTANCE.getGooglePurchaseCallback();
    }

    /** Queries Play for the products' details (the legacy SkuDetails form). */
    public void querySkuDetails(List<String> goodsIds, QueryGoogleSkuListener listener) {
        // A null listener makes this a no-op, and no query is sent at all.
        if (listener != null) {
            GoogleSkuQuery.INSTANCE.querySkus(goodsIds, listener);
        }
    }

    /**
     * Loads the settings, asks for consent to the terms when the settings say so (the agreement
     * screen runs init again once confirmed), then loads the init data from the server.
     */
    public void init(String appId, String productCode, QuickGameManager.SDKCallback callback) {
        // The id, product code and callback are stored before any early return, so the agreement
        // screen's repeat run and the request callbacks below find them in place.
        this.appId = appId;
        SessionDataManager.INSTANCE.setExtraData(productCode);
        CallbackRegistry.INSTANCE.setSdkCallback(callback);
        Context ctx = getContext();
        // Must run before showServicesAndPrivacyPolicy here and showDmaOption in the success
        // callback are read.
        SdkConfig.instance.load(ctx);
        Activity activity = getActivity();
        // Example: policy display on and no agreement stored means the agreement screen opens and
        // this call returns without contacting the server or calling onInitFinished, so the game
        // hears nothing until the repeat run.
        if (SdkConfig.instance.showServicesAndPrivacyPolicy() && !ActivityHelper.INSTANCE.isAgreed(ctx)) {
            if (activity != null) {
                AgreementActivity.start(activity, 1);
            } else {
                // Called before any activity showed (e.g. from the game's first onCreate): the terms open over the first one shown.
                ActivityHelper.INSTANCE.whenResumed(shown -> {
                    AgreementActivity.start(shown, 1);
                    return Unit.INSTANCE;
                });
            }
            return;
        }
        // The request has no body; on success, the response's data field is read as text and
        // parsed with Gson into InitData.
        ApiClient.INSTANCE.post("/v1/system/init", null, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                InitData data = new Gson().fromJson(result.optString("data"), InitData.class);
                SessionDataManager.INSTANCE.setInitData(data);
                SessionDataManager.INSTANCE.setInitialized(true);
                data.checkLoginTypes();
                // The top activity is read once, when the response arrives, and may be null; every
                // screen and activity-bound service below is skipped in that case.
                Activity top = getActivity();
                // These four take only the application context, so they run even when no activity
                // is showing.
                ThinkingAnalytics.INSTANCE.initialize(ctx);
                AdMobHelper.INSTANCE.initialize(ctx);
                AppLovinAds.INSTANCE.init(ctx);
                SdkInitializer.INSTANCE.initAppsFlyerAndAihelp(ctx);
                // In a DMA country the first-run consent dialog is asked first; Adjust starts when it closes.
                if (top != null && SdkConfig.instance.showDmaOption && ConfigReader.INSTANCE.isDmaCountry(data.getCountryCode())
                        && !ActivityHelper.INSTANCE.getBoolean(ctx, "SDK_DMA_OPTION", "had_show", false)) {
                    // All four checks must pass: an activity exists, the setting is on, the
                    // server's country code is a DMA country, and had_show is still false.
                    DMAOptionActivity.start(top);
                } else {
                    // Also reached when top is null, so on a first launch in a DMA country with no
                    // activity showing, Adjust starts without the dialog being asked.
                    SdkInitializer.INSTANCE.initAdjust(ctx);
                }
                if (top != null) {
                    // Consent info and the ad loader need an activity; when none is showing they
                    // are skipped, and this method does not retry them.
                    ConsentManager.INSTANCE.requestConsentInfo(top);
                    AdLoader.INSTANCE.initialize(top);
                }
                // The token is delivered later through HWFirebaseManager's completion listener, so
                // it can reach the game after onInitFinished.
                HWFirebaseManager.getInstance().getToken();
                Version version = data.getVersion();
                // Example: server code 12 against installed 10 opens CheckActivity; if the app's
                // own package cannot be found, appVersionCode gives 0, so any positive server code
                // counts as newer.
                if (version != null && top != null && version.getVersionCode() > appVersionCode(ctx)) {
                    CheckActivity.start(top);
                }
                // Reached after every step above even when the DMA or check screen was opened, so
                // the game is told init succeeded while those screens may still be showing.
                CallbackRegistry.INSTANCE.getSdkCallback().onInitFinished(true, "");
            }

            @Override
            public void onFailed(SdkException error) {
                Log.w(TAG, "init failed " + error);
                // A failed request leaves the initialized flag untouched and passes the
                // SdkException's message to the game.
                CallbackRegistry.INSTANCE.getSdkCallback().onInitFinished(false, error.getErrorMessage());
            }
        });
    }

    /**
     * Reads the installed package's long version code, falling back to 0 when the package manager
     * cannot find this app's own package.
     */
    private static long appVersionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Tells the game how a login ended, with the session's user when it succeeded. */
    public void loginFinishNotifyGame(QGUserHolder holder) {
        // Only state code 1 restarts the heartbeat and the order check; any other code goes
        // straight to onLoginFinished.
        if (holder.getStateCode() == 1) {
            // Stopped before it is started, so a repeat login restarts the heartbeat instead of
            // stacking a second one on the first.
            GsHeartBeatHelper.INSTANCE.stop();
            GsHeartBeatHelper.INSTANCE.start();
            // Purchases the store completed while the game was away are verified for this player.
            OrderCheckService.startService(getContext());
        }
        // buildUserData is called whatever the state code is, so the game receives the session's
        // user data together with the holder every time.
        CallbackRegistry.INSTANCE.getSdkCallback().onLoginFinished(SessionDataManager.INSTANCE.buildUserData(), holder);
    }

    /** Ends the session, signs out of the provider it came from, and tells the game. */
    public void logout(Activity activity) {
        // Order: stop the heartbeat, sign out of the provider, clear the session, then call the
        // game's onLogout.
        GsHeartBeatHelper.INSTANCE.stop();
        // The user data is read before clearSession because the provider sign-out needs its open
        // type; with no user, only the session clear and onLogout run.
        UserData user = SessionDataManager.INSTANCE.getUserData();
        if (user != null) {
            ThirdLoginHelper.INSTANCE.logout(activity, String.valueOf(user.getOpenType()));
        }
        SessionDataManager.INSTANCE.clearSession();
        CallbackRegistry.INSTANCE.getSdkCallback().onLogout();
    }

    /** Leaves the current session (forgetting its saved login), closes the SDK's screens and shows the login screen. */
    public void logoutToLoginScreen(Activity activity) {
        logout(activity);
        // Runs after logout has already called onLogout, so the game's handler still sees the
        // saved last login.
        LastLoginManager.INSTANCE.clearLastLogin();
        // Posted before HWLoginActivity starts, so subscribers get the action.logout event before
        // the new screen appears.
        EventBus.getDefault().post(new ActionEvent("action.logout", null, false));
        HWLoginActivity.start(activity, false);
    }

    public void updateFloatView(Activity activity) {
        Log.d(TAG, "updateFloatView " + activity);
    }

    /** Asks for a first confirmation (DestroyAccountFragment), then the final one (TrashAccountFragment). */
    public void openTrashAccount(Activity activity) {
        // The cast throws ClassCastException unless the activity is a FragmentActivity, so callers
        // must pass one.
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        DestroyAccountFragment destroy = new DestroyAccountFragment();
        TrashAccountFragment trash = new TrashAccountFragment();
        // Removes only the trash fragment; nothing in this flow reports the result back to the
        // game.
        trash.setListener(() -> fm.beginTransaction().remove(trash).commitAllowingStateLoss());
        destroy.setListener(new DestroyAccountFragment.DestroyAccountListener() {
            @Override
            public void onConfirm() {
                // replace removes every fragment in android.R.id.content, including destroy,
                // before adding trash.
                fm.beginTransaction().replace(android.R.id.content, trash).commitAllowingStateLoss();
            }

            @Override
            public void onCancel() {
                fm.beginTransaction().remove(destroy).commitAllowingStateLoss();
            }
        });
        // Every transaction in this flow uses commitAllowingStateLoss, so it still commits after
        // the activity's state has been saved, though the change can be lost if the activity is
        // recreated.
        fm.beginTransaction().add(android.R.id.content, destroy).commitAllowingStateLoss();
    }
}
