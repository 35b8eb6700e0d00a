/*
 * Stand-in for the game-platform SDK's manager, a sign-in and payment service that is not rebuilt
 * here. It signs in a guest with a new uid and token, plays a user centre where the user binds
 * Facebook when the account is unbound or unbinds it when bound, and answers every payment unpaid.
 * Every call is logged under the tag "QGSDK".
 */
package com.quickgame.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.quickgame.android.sdk.bean.QGOrderInfo;
import com.quickgame.android.sdk.bean.QGRoleInfo;
import com.quickgame.android.sdk.bean.QGUserBindInfo;
import com.quickgame.android.sdk.bean.QGUserData;
import com.quickgame.android.sdk.model.QGUserHolder;

import java.util.Arrays;
import java.util.UUID;

/**
 * One shared instance keeps the session: init stores the SDK callback that login, logout and
 * subscription payments later call, so those throw if init has not run, and enterUserCenter
 * likewise needs setUserBindCallback first. login resets the binding to unbound, so the first
 * user-centre visit after it reports Facebook bound. While paid is false, pay reports failure with
 * no SDK order id; otherwise it reports success with a fresh SDK order id and, for a "subs" order,
 * also calls onGooglePlaySub with a new token.
 */
public class QuickGameManager {
    private static final String TAG = "QGSDK";
    private static final QuickGameManager INSTANCE = new QuickGameManager();

    /** No payment is made here; only test code sets this. */
    private static boolean paid;

    private final FirebaseManager firebaseManager = new FirebaseManager();
    private SDKCallback sdkCallback;
    private QGUserBindCallback bindCallback;
    private QGUserData user;
    private boolean facebookBound;

    public interface SDKCallback {
        void onInitFinished(boolean isSuccess);

        void onLoginFinished(QGUserData userData, QGUserHolder userHolder);

        void onLogout();

        void onGooglePlaySub(String sku, String purchaseToken, boolean autoRenewing, boolean acknowledged);
    }

    public interface QGUserBindCallback {
        void onBindInfoChanged(String uid, boolean newUser, QGUserBindInfo bindInfo);

        void onexitUserCenter();
    }

    public interface QGPaymentCallback {
        void onPaySuccess(String orderId, String sdkOrderId, String userId, String extrasParams);

        void onPayFailed(String orderId, String sdkOrderId, String errMsg);

        void onPayCancel(String orderId, String sdkOrderId, String userId);
    }

    public static QuickGameManager getInstance() {
        return INSTANCE;
    }

    /** Starts a new session: nobody is signed in until login. */
    public void init(Activity activity, String productCode, SDKCallback callback) {
        Log.d(TAG, "init " + productCode);
        sdkCallback = callback;
        user = null;
        callback.onInitFinished(true);
    }

    public FirebaseManager getFirebaseManager(Context context) {
        Log.d(TAG, "getFirebaseManager");
        return firebaseManager;
    }

    public void setUserBindCallback(QGUserBindCallback callback) {
        Log.d(TAG, "setUserBindCallback");
        bindCallback = callback;
    }

    public QGUserData getUser() {
        Log.d(TAG, "getUser " + uid());
        return user;
    }

    public void login(Activity activity) {
        user = new QGUserData(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        facebookBound = false;
        Log.d(TAG, "login: guest " + user.getUid() + " signed in");
        sdkCallback.onLoginFinished(user, new QGUserHolder(1));
    }

    public void logout(Activity activity) {
        Log.d(TAG, "logout");
        user = null;
        sdkCallback.onLogout();
    }

    public void submitRoleInfo(String uid, QGRoleInfo roleInfo) {
        Log.d(TAG, "submitRoleInfo " + uid + " " + roleInfo);
    }

    public void enterUserCenter(Activity activity) {
        facebookBound = !facebookBound;
        Log.d(TAG, "enterUserCenter: Facebook " + (facebookBound ? "bound" : "unbound"));
        bindCallback.onBindInfoChanged(uid(), false, new QGUserBindInfo(facebookBound));
        bindCallback.onexitUserCenter();
    }

    public void pay(Activity activity, QGOrderInfo order, QGRoleInfo roleInfo, QGPaymentCallback callback) {
        Log.d(TAG, "pay " + order + " " + roleInfo + (paid ? ": paid" : ": unpaid"));
        if (!paid) {
            callback.onPayFailed(order.getProductOrderId(), null, "unpaid");
            return;
        }
        String sdkOrderId = UUID.randomUUID().toString();
        callback.onPaySuccess(order.getProductOrderId(), sdkOrderId, uid(), order.getExtrasParams());
        if ("subs".equals(order.getSkuType())) {
            sdkCallback.onGooglePlaySub(order.getGoodsId(), UUID.randomUUID().toString(), true, true);
        }
    }

    public void callFacebookShare(Activity activity, String type, String url) {
        Log.d(TAG, "callFacebookShare " + type + " " + url);
    }

    /** Made once and kept in this install's preferences. */
    public String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("qgsdk", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("deviceId", deviceId).apply();
        }
        Log.d(TAG, "getDeviceId " + deviceId);
        return deviceId;
    }

    public void trackAdjustEvent(String token, float amount, String currencyCode) {
        Log.d(TAG, "trackAdjustEvent " + token + " " + amount + " " + currencyCode);
    }

    public void logPurchaseEvent(String productId, String currencyCode, float amount) {
        Log.d(TAG, "logPurchaseEvent " + productId + " " + currencyCode + " " + amount);
    }

    public void logAchieveLevelEvent(String level) {
        Log.d(TAG, "logAchieveLevelEvent " + level);
    }

    public void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
    }

    public void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }

    private String uid() {
        return user == null ? null : user.getUid();
    }
}
