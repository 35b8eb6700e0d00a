/*
 * Hosts the Unity player in a full-screen activity and connects it to a game-platform SDK, Google
 * Play Billing and analytics services. Unity calls the public native and LT methods. Those methods
 * start logins, payments, role updates, product lookups and tracking events. Results come back to
 * Unity asynchronously through UnitySendMessage as JSON strings. Login, logout and payment results
 * go to the GameObject named by sdkListener, so nativeSetSDKListener has to be called before them,
 * while product prices always go to ThirdSdkCallback. Lifecycle, permission, activity-result and
 * input events are forwarded to the SDK manager or the Unity player so both track the activity.
 */
package com.melvebex.ltfunan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.quickgame.android.sdk.QuickGameManager;
import com.quickgame.android.sdk.bean.QGOrderInfo;
import com.quickgame.android.sdk.bean.QGRoleInfo;
import com.quickgame.android.sdk.bean.QGUserBindInfo;
import com.quickgame.android.sdk.bean.QGUserData;
import com.quickgame.android.sdk.bean.ThirdUserInfo;
import com.quickgame.android.sdk.model.QGUserHolder;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerNativeActivity extends Activity implements FacebookSdk.InitializeCallback {
    /**
     * Created in onCreate; the forwarding and messaging methods all dereference it, so they rely
     * on onCreate having run.
     */
    protected UnityPlayer mUnityPlayer;
    private QuickGameManager sdkInstance;

    /**
     * Stays null until nativeSetSDKListener sets it, and every sendMessage reads it at send time.
     */
    private String sdkListener;

    /**
     * Used in this class only to look up store prices; purchases themselves go through
     * sdkInstance.pay.
     */
    private BillingClient billingClient;
    private AppEventsLogger facebookLogger;

    /**
     * Static handle to the most recently created activity, assigned as the first step of onCreate
     * before any SDK setup.
     */
    public static UnityPlayerNativeActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        // Has to come before super.onCreate and setContentView, because Android rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBX_8888);

        // The player view becomes the whole content and takes focus so it receives input.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // init is given the callback that later turns init, login and logout results into logs or
        // Unity messages; the SDK's own onCreate hook is called right after it.
        QuickSDKCallback callback = new QuickSDKCallback();
        sdkInstance = QuickGameManager.getInstance();
        sdkInstance.init(this,"YOUR_QUICKGAME_PRODUCT_CODE", callback);
        sdkInstance.onCreate(this);

        sdkInstance.getFirebaseManager(this).setAnalyticsEnable(true);

        // Bind changes are only logged; nothing is sent to Unity when a Facebook account is bound
        // or unbound.
        sdkInstance.setUserBindCallback(new QuickGameManager.QGUserBindCallback() {
            @Override
            public void onBindInfoChanged(String uid, boolean newUser, QGUserBindInfo bindInfo) {
                boolean fb = bindInfo.isBindFacebook();//是否绑定facebook
                if(fb) {
                    Log.d("mainActivity", "绑定facebook");
                    ThirdUserInfo  info = new ThirdUserInfo();
                    Log.e("mainActivity", "name"+info.getFBUserName());
                    Log.e("mainActivity", "gender"+info.getFBGender());
                    Log.e("mainActivity", "pic"+info.getFBPicUrl());
                    Log.e("mainActivity", "FBuid="+info.getFBUid());

                }
                else {Log.d("mainActivity", "解绑facebook");}

            }

            @Override
            public void onexitUserCenter() {
                Log.e("mainActivity", "退出用户中心");
            }
        });

        // Purchase updates from the billing client are not acted on here; payment outcomes reach
        // Unity through QuickPaymentCallback instead.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

            }
        };

        billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        startBillingConnection();

        facebookLogger = AppEventsLogger.newLogger(this);
    }

    /**
     * Connects the billing client and calls itself again from the disconnect callback, so later
     * price queries can find a live connection. A non-OK setup result is ignored.
     */
    private void startBillingConnection() {
        if (billingClient == null) {
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("ZXGoto", "-----------------onBillingSetupFinished");
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.d("ZXGoto", "-----------------onBillingServiceDisconnected");
                startBillingConnection();
            }
        });
    }
    /**
     * Looks up the given IDs both as one-time products and as subscriptions, after dropping null
     * and empty entries. Each query answers Unity on its own, so SetStoreProducts is called twice,
     * in whichever order the store replies. A product found in only one catalog appears in only
     * one of the two messages.
     */
    public void nativeLoadProducts(String[] pidArray) {
        List<String> identifiers = new ArrayList<>();
        for(String id : pidArray){
            if(!TextUtils.isEmpty(id)) {
                identifiers.add(id);
            }
        }

        SkuDetailsParams.Builder inAppParams = SkuDetailsParams.newBuilder();
        inAppParams.setSkusList(identifiers).setType(BillingClient.SkuType.INAPP);
        querySkuDetailsAsync(inAppParams.build());

        SkuDetailsParams.Builder subsParams = SkuDetailsParams.newBuilder();
        subsParams.setSkusList(identifiers).setType(BillingClient.SkuType.SUBS);
        querySkuDetailsAsync(subsParams.build());
    }

    /**
     * Converts the store's answer into {"products":[...]} with price, formatPrice, identifier and
     * currencyCode for each SKU. On an error code, a null list or an empty list, Unity still gets
     * a message, but it is the bare "{}" with no products key. The receiver must therefore treat a
     * missing key as no products.
     */
    private void querySkuDetailsAsync(SkuDetailsParams params) {
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                JSONObject json = new JSONObject();
                JSONArray products = new JSONArray();

                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null || skuDetailsList.size() <= 0) {
                    Log.d("ZXGoto", "-----------------onSkuDetailsResponse---code = " + billingResult.getResponseCode());
                    mUnityPlayer.UnitySendMessage("ThirdSdkCallback", "SetStoreProducts", json.toString());
                    return;
                }

                try {
                    json.put("products", products);
                    for (SkuDetails details : skuDetailsList) {
                        JSONObject product = new JSONObject();
                        // Prices arrive in micro-units; for example, 1990000 micros divided by
                        // 1000000.0f gives 1.99. The result is a float, so it can carry float
                        // rounding.
                        product.put("price", details.getPriceAmountMicros() / 1000000.0f);
                        product.put("formatPrice", details.getPrice());
                        product.put("identifier", details.getSku());
                        product.put("currencyCode", details.getPriceCurrencyCode());

                        products.put(product);

                        Log.d("ZXGoto", "identifier = " + details.getSku()
                                + ", price = " + details.getPriceAmountMicros() / 1000000.0f
                                + ", formatPrice = " + details.getPrice()
                                + ", currencyCode = " + details.getPriceCurrencyCode());
                    }
                    // Sent only after every SKU has been added; a JSONException partway through
                    // skips this call entirely.
                    mUnityPlayer.UnitySendMessage("ThirdSdkCallback", "SetStoreProducts", json.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On API 12 to 18 this passes View.GONE as the visibility flags. On API 19 and later it hides
     * the navigation and status bars in sticky immersive mode, where a swipe shows them briefly
     * before they hide again.
     */
    @SuppressLint("InlinedApi")
    protected void hideBottomUIMenu(){
        //隐藏虚拟按键， 并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        }
    }

    @Override protected void onStart()
    {
        super.onStart();

        sdkInstance.onStart(this);
    }

    /**
     * Keeps getIntent returning the intent that most recently reached this existing instance.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        // Replace the stored intent with the newest one
        setIntent(intent);
    }

    /**
     * Unity is shut down before the activity's own teardown, and the SDK hook runs last.
     */
    @Override protected void onDestroy ()
    {
        mUnityPlayer.quit();
        super.onDestroy();

        sdkInstance.onDestroy(this);
    }

    // onActivityResult回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the SDK regardless of request code.
        sdkInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdkInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // Pause Unity
    @Override protected void onPause()
    {
        // Order on pause is base class, then SDK, then Unity.
        super.onPause();

        sdkInstance.onPause(this);

        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        // Order on resume is SDK, then base class, with Unity resumed last.
        sdkInstance.onResume(this);

        super.onResume();

        mUnityPlayer.resume();
    }


    @Override protected void onStop()
    {
        super.onStop();

        sdkInstance.onStop(this);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level)
    {

        super.onTrimMemory(level);

        // Only the critical level makes Unity free memory; lighter trim levels reach only the base
        // class.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Multi-character key events go straight to Unity. All others take the normal dispatch
        // path, which ends in onKeyDown or onKeyUp below, and those inject them into Unity.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The base class key handling is never called, so keys such as Back act only through
        // Unity.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    /*API12*/
    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Unity delivers this to a method named methodName on the sdkListener object, with jsonStr as
     * its one argument.
     */
    private void sendMessage(String methodName,String jsonStr){
        mUnityPlayer.UnitySendMessage(sdkListener, methodName, jsonStr);
    }

    /** ------------------------------------------------------------
     *
     *              给Unity那边调用的接口
     *
     * ------------------------------------------------------------*/
    public void nativeSetSDKListener(String listener) {
        // Only the name is stored; calling this again redirects every later message.
        sdkListener = listener;
    }

    // 登陆接口
    public void nativeLogin() {

        Log.d("ZXGoto","nativeLogin: ");

        // 登陆接口
        QGUserData userData = sdkInstance.getUser();

        // An existing session is reported at once with the same uid and token shape as a fresh
        // login, so one onLoginSuccess handler serves both paths. Otherwise the SDK login flow
        // starts, and its result arrives in QuickSDKCallback.onLoginFinished.
        if (userData != null){
            // 已登录过
            JSONObject obj=new JSONObject();
            try {
                obj.put("uid", userData.getUid());
                obj.put("token", userData.getToken());

                sendMessage("onLoginSuccess",obj.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            sdkInstance.login(this);
        }
    }

    // 登出接口
    public void nativeLogout() {
        sdkInstance.logout(this);
    }

    // 更新角色信息 需要在登陆之后调用
    public void nativeUpdateRole(String roleJson) {

        // Needs the keys gameRoleId, gameRoleLevel, gameRoleName, serverName and serverId. A
        // missing key throws JSONException, which is caught and printed, and then nothing is
        // submitted. Null or empty input returns at once.
        if (TextUtils.isEmpty(roleJson)){
            return;
        }

        try {
            JSONObject json = new JSONObject(roleJson);
            QGRoleInfo roleInfo = new QGRoleInfo();
            roleInfo.setRoleId(json.getString("gameRoleId"));
            roleInfo.setRoleLevel(json.getString("gameRoleLevel"));
            roleInfo.setRoleName(json.getString("gameRoleName"));
            roleInfo.setServerName(json.getString("serverName"));
            roleInfo.setServerId(json.getString("serverId"));
            // The role is tied to the current user's uid, so a user has to be logged in first.
            sdkInstance.submitRoleInfo(sdkInstance.getUser().getUid(),roleInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    // 进入用户中心
    public void nativeEnterUserCenter() {
        sdkInstance.enterUserCenter(this);
    }
    // 支付界面
    public void nativePay(String orderJson) {

        // Expects {"order":{...},"role":{...}}. A missing required key in either object throws
        // before pay is reached, so no payment starts and Unity gets no callback.
        if (TextUtils.isEmpty(orderJson)){
            return;
        }

        try {
            JSONObject json = new JSONObject(orderJson);

            JSONObject orderObj = json.getJSONObject("order");
            JSONObject roleObj = json.getJSONObject("role");

            QGOrderInfo info = new QGOrderInfo();

            info.setGoodsId(orderObj.getString("productId"));
            info.setProductOrderId(orderObj.getString("orderId"));
            info.setAmount(orderObj.getDouble("amount"));
            info.setOrderSubject(orderObj.getString("desc"));
            info.setCallbackURL(orderObj.getString("paymentCallbackUrl"));
            info.setExtrasParams(orderObj.getString("extrasParams"));

            // "subscribe" is optional. When it is absent or false the order becomes an "inapp"
            // purchase; true makes it "subs".
            boolean isSubs = false;
            if(orderObj.has("subscribe")) {
                isSubs = orderObj.getBoolean("subscribe");
            }

            if(isSubs){
                info.setSkuType("subs");
            }else{
                info.setSkuType("inapp");
            }

            QGRoleInfo roleInfo = new QGRoleInfo();
            roleInfo.setRoleId(roleObj.getString("gameRoleId"));
            roleInfo.setRoleLevel(roleObj.getString("gameRoleLevel"));
            roleInfo.setRoleName(roleObj.getString("gameRoleName"));
            roleInfo.setServerName(roleObj.getString("serverName"));
            roleInfo.setServerId(roleObj.getString("serverId"));

            // Each order gets a new QuickPaymentCallback that reports the outcome.
            sdkInstance.pay(this, info, roleInfo, new QuickPaymentCallback());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    // 分享接口
    public void nativeShare(String type,String url) {
        // type and url are passed unchanged to the SDK's Facebook share.
        sdkInstance.callFacebookShare(this, type, url);
    }
    // 获取 deviceID
    public String nativeGetDeviceID() {
        return sdkInstance.getDeviceId(this);
    }

    //LTPay
    public void LTPay(String productId, String adjustToken, float amount, String currencyCode) {

        //adjust 上进行打点
        if(!TextUtils.isEmpty(adjustToken)){
            // The Adjust revenue event is sent only when a token is given. The SDK purchase log,
            // the Facebook purchase and the Firebase event below are always recorded.
            sdkInstance.trackAdjustEvent(adjustToken,amount,currencyCode);
        }

        sdkInstance.logPurchaseEvent(productId,currencyCode,amount);

        facebookLogger.logPurchase(new BigDecimal(amount),Currency.getInstance(currencyCode));

        Bundle params = new Bundle();
        params.putString("currencyCode", currencyCode);
        params.putFloat("amount", amount);
        // The Firebase event name includes the product; for example, product "gem100" gives
        // "purchase_gem100", with currencyCode and amount as parameters.
        sdkInstance.getFirebaseManager(this).logCustomEvent("purchase_" + productId, params);


        Log.d("ZXGoto", "-----------------------------LTPay---productId = " + productId
                + ", adjustToken = " + adjustToken + ", amount = " + amount + ", currencyCode = " + currencyCode);
    }

    //LTRoleLevelUp
    public void LTRoleLevelUp(String roleName, int level) {
        // The level is sent as a string callback parameter; for example, level 12 becomes "12",
        // and the same string goes to the SDK's level event.
        AdjustEvent adjustEvent = new AdjustEvent("YOUR_ADJUST_LEVEL_EVENT_TOKEN");
        adjustEvent.addCallbackParameter("level", "" + level);
        Adjust.trackEvent(adjustEvent);

        sdkInstance.logAchieveLevelEvent("" + level);

        sdkInstance.getFirebaseManager(this).logLevelEvent(roleName, level);

        Log.d("ZXGoto", "-----------------------------LTRoleLevelUp---roleName = "
                + roleName + ", level = " + level);
    }

    /**
     * Required by FacebookSdk.InitializeCallback; nothing runs on completion.
     */
    @Override
    public void onInitialized() {

    }


    /** ------------------------------------------------------------
     *
     *              回调
     *
     * ------------------------------------------------------------*/

    // 支付回调
    private class QuickPaymentCallback implements QuickGameManager.QGPaymentCallback{

        /**
         * Forwards success to Unity as orderId, orderNo and extraParam. orderNo carries the SDK's
         * own order ID, and extraParam echoes the extras string set in nativePay.
         */
        @Override
        public void onPaySuccess(String orderId, String sdkOrderId, String userId, String extrasParams) {
            // 支付成功
            Log.d("ZXGoto","onPaySuccess---orderId:" + orderId + ", orderNo:" + sdkOrderId + ", extraParams:" + extrasParams);

            JSONObject obj=new JSONObject();
            try {
                obj.put("orderId", orderId);
                obj.put("orderNo", sdkOrderId);
                obj.put("extraParam",extrasParams);
                sendMessage("onPaySuccess",obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Failure and cancellation are only logged, so Unity receives a message only for
         * successful payments.
         */
        @Override
        public void onPayFailed(String orderId, String sdkOrderId, String errMsg) {
            // 支付失败
            Log.d("ZXGoto","onPayFailed---orderId:" + orderId + ", orderNo:" + sdkOrderId + ", errorMessage:" + errMsg);

        }

        @Override
        public void onPayCancel(String orderId, String sdkOrderId, String userId) {
            // 支付取消
            Log.d("ZXGoto","onPayCancel---orderId:" + orderId + ", orderNo:" + sdkOrderId + ", errorMessage:" + userId);
        }
    }

    private class QuickSDKCallback implements QuickGameManager.SDKCallback{

        @Override
        public void onInitFinished(boolean isSuccess){
            // The init result is only logged; Unity is not told.
            Log.d("ZXGoto","onInitFinished: " + isSuccess);
        }

        /**
         * A failed login is only logged, so Unity gets no message for it.
         */
        @Override
        public void onLoginFinished(QGUserData userData, QGUserHolder userHolder) {
            // state code 1 means the login succeeded
            if (userHolder.getStateCode() == 1) {
                // 登录成功
                Log.d("ZXGoto","onLoginFinished success");

                JSONObject obj=new JSONObject();
                try {
                    obj.put("uid", userData.getUid());
                    obj.put("token", userData.getToken());

                    sendMessage("onLoginSuccess",obj.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // 登录失败
                Log.d("ZXGoto","onLoginFinished failed");
            }
        }

        @Override
        public void onLogout() {
            // 登出回调
            Log.d("ZXGoto","onLogout");
            // Sent for every logout the SDK reports, including ones started through nativeLogout.
            sendMessage("onLogoutSuccess","");
        }

        /**
         * Subscription details reported here are only logged, not passed to Unity.
         */
        @Override
        public void onGooglePlaySub(String sku, String purchaseToken,boolean autoRenewing,boolean acknowledged) {
            Log.d("ZXGoto","商品id="+sku+"&&首次订阅Order="+purchaseToken+"&&是否订阅="+autoRenewing+"&&是否确认"+acknowledged);
        }
    }

}
