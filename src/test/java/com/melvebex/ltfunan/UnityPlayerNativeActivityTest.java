/*
 * Robolectric tests that launch UnityPlayerNativeActivity through its manifest launcher intent,
 * give it the Unity listener name "Listener", then call its native entry points, analytics methods
 * and lifecycle and input hooks the way Unity and Android would. Results are read back from
 * ShadowLog. The SDK stubs log their calls under tags such as QGSDK, Billing, Firebase, Adjust and
 * Facebook, the code under test logs under ZXGoto and mainActivity, and messages to Unity appear
 * under Unity as "UnitySendMessage <object> <method> <payload>". Many checks match whole log
 * sequences, so reordering calls inside the activity breaks them even when each call still
 * happens.
 */
package com.melvebex.ltfunan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.billingclient.api.BillingClientStateListener;
import com.quickgame.android.sdk.QuickGameManager;
import com.quickgame.android.sdk.bean.QGUserData;
import com.quickgame.android.sdk.model.QGUserHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Each job of the activity, started as Android and Unity start it, read back from the log. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {
    /**
     * A complete role; its keys reach the SDK as roleId, roleLevel, roleName, serverName and
     * serverId (see the role test), while a role with only gameRoleId is not submitted.
     */
    private static final String ROLE = "{\"gameRoleId\":\"r1\",\"gameRoleLevel\":\"9\","
            + "\"gameRoleName\":\"Hero\",\"serverName\":\"Asia\",\"serverId\":\"s1\"}";

    /**
     * Kept so tests can drive later lifecycle steps (newIntent, pause/stop/destroy, configuration
     * and focus changes) on the same launched activity.
     */
    private ActivityController<? extends Activity> controller;
    private UnityPlayerNativeActivity activity;

    @Before
    public void launch() throws Exception {
        // setup() runs create, start and resume, so every test begins after the SDK's init,
        // onCreate, onStart and onResume lines are already logged.
        controller = UnityStart.launch();
        activity = (UnityPlayerNativeActivity) controller.get();
        // Every Unity callback in these tests is matched against this object name, except where
        // logout changes it and the store answers, which go to ThirdSdkCallback.
        activity.nativeSetSDKListener("Listener");
    }

    @After
    public void unpaid() {
        // paid is static on the QuickGameManager stub, so a test that sets it true could leave
        // later tests paid; the unpaid order test relies on the stub's default false making pay
        // call onPayFailed.
        ReflectionHelpers.setStaticField(QuickGameManager.class, "paid", false);
    }

    /**
     * Joins the messages with a newline after each, so a tag with one line "x" gives "x\n" and a
     * tag with no lines gives ""; the exact-match and startsWith checks below depend on that
     * trailing newline.
     */
    private static String log(String tag) {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.append(item.msg).append('\n');
        }
        return lines.toString();
    }

    /** The messages Unity got for method on gameObject, in order. */
    private static List<String> sent(String gameObject, String method) {
        List<String> messages = new ArrayList<>();
        // The trailing space keeps the match to whole words, so "Other" does not match "OtherX",
        // and an empty payload comes back as "" (as logout expects).
        String prefix = "UnitySendMessage " + gameObject + " " + method + " ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }

    /**
     * subscribe is spliced just before the order object's closing brace: "" gives an in-app order,
     * and ",\"subscribe\":true" makes the SDK order carry skuType=subs.
     */
    private static String order(String subscribe) {
        return "{\"order\":{\"productId\":\"vip\",\"orderId\":\"o1\",\"amount\":4.99,\"desc\":\"d\","
                + "\"paymentCallbackUrl\":\"u\",\"extrasParams\":\"x\"" + subscribe + "},\"role\":" + ROLE + "}";
    }

    @Test
    public void launchShowsUnityAndStartsTheServices() {
        assertSame(activity, UnityPlayerNativeActivity.instance);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(activity.mUnityPlayer, content);
        assertTrue(content.hasFocus());
        // The SDK must be initialised before its onCreate and before the Firebase manager and bind
        // callback are fetched; the product code is still the placeholder.
        assertTrue(log("QGSDK").startsWith("init YOUR_QUICKGAME_PRODUCT_CODE\nonCreate\ngetFirebaseManager\nsetUserBindCallback\n"));
        // The billing stub calls onBillingSetupFinished inside startConnection, so this line
        // follows init with no waiting.
        assertTrue(log("ZXGoto").startsWith("onInitFinished: true\n-----------------onBillingSetupFinished\n"));
        // An exact match: analytics is switched on once and no event is logged at launch.
        assertEquals("setAnalyticsEnable true\n", log("Firebase"));
        assertTrue(log("Billing").endsWith("build\nstartConnection\n"));
        assertTrue(log("Facebook").startsWith("newLogger"));
    }

    @Test
    public void loginSendsUidAndTokenOnceSignedInOrReusesTheUser() throws Exception {
        activity.nativeLogin();
        // The stub's login makes a random uid and token, so the expected payload is taken from the
        // signed-in user rather than written out.
        QGUserData user = QuickGameManager.getInstance().getUser();
        JSONObject login = new JSONObject(sent("Listener", "onLoginSuccess").get(0));
        assertEquals(user.getUid(), login.getString("uid"));
        assertEquals(user.getToken(), login.getString("token"));

        activity.nativeLogin();
        assertEquals(List.of(login.toString(), login.toString()), sent("Listener", "onLoginSuccess"));
        // Counts the stub's "login: " lines: the second nativeLogin must reuse the signed-in user
        // and send the same payload instead of signing in again.
        assertEquals(1, log("QGSDK").split("login: ").length - 1);
    }

    @Test
    public void failedLoginIsOnlyLogged() {
        // The callback the activity passed to init, which the stub stores in sdkCallback.
        QuickGameManager.SDKCallback callback = ReflectionHelpers.getField(QuickGameManager.getInstance(), "sdkCallback");
        // A null user with a holder other than the 1 the stub's successful login passes must only
        // be logged, with nothing sent to Unity.
        callback.onLoginFinished(null, new QGUserHolder(0));
        assertTrue(log("ZXGoto").contains("onLoginFinished failed"));
        assertFalse(log("Unity").contains("UnitySendMessage"));
    }

    @Test
    public void logoutSignsOutAndFollowsTheChangedListener() {
        activity.nativeLogin();
        // Logout must answer the listener set last: "Other" receives an empty payload and
        // "Listener" receives nothing.
        activity.nativeSetSDKListener("Other");
        activity.nativeLogout();
        assertNull(QuickGameManager.getInstance().getUser());
        assertEquals(1, sent("Listener", "onLoginSuccess").size());
        assertEquals(List.of(""), sent("Other", "onLogoutSuccess"));
        assertTrue(sent("Listener", "onLogoutSuccess").isEmpty());
    }

    @Test
    public void roleReachesTheSdkWithTheUserUidUnlessEmptyOrIncomplete() {
        activity.nativeLogin();
        // An empty string and a role missing fields must both be dropped before reaching the SDK.
        activity.nativeUpdateRole("");
        activity.nativeUpdateRole("{\"gameRoleId\":\"r1\"}");
        assertFalse(log("QGSDK").contains("submitRoleInfo"));
        activity.nativeUpdateRole(ROLE);
        assertTrue(log("QGSDK").contains("submitRoleInfo " + QuickGameManager.getInstance().getUser().getUid()
                + " role{roleId=r1, roleLevel=9, roleName=Hero, serverName=Asia, serverId=s1}\n"));
    }

    @Test
    public void userCentreLogsBindAndUnbindOfFacebook() {
        activity.nativeLogin();
        activity.nativeEnterUserCenter();
        activity.nativeEnterUserCenter();
        // Each user-centre entry flips the stub's binding, which login resets to unbound: the
        // first entry binds Facebook, logging the profile fields as null, and the second unbinds
        // it, each followed by the exit line.
        assertEquals("绑定facebook\nnamenull\ngendernull\npicnull\nFBuid=null\n退出用户中心\n"
                + "解绑facebook\n退出用户中心\n", log("mainActivity"));
    }

    @Test
    public void unpaidOrIncompleteOrderSendsUnityNothing() {
        activity.nativeLogin();
        activity.nativePay("");
        activity.nativePay("{\"order\":{},\"role\":" + ROLE + "}");
        assertFalse(log("QGSDK").contains("pay order"));
        activity.nativePay(order(""));
        // Shows the mapping from Unity's order: productId to goodsId, orderId to productOrderId,
        // desc to orderSubject, paymentCallbackUrl to callbackURL; without subscribe the type is
        // inapp.
        assertTrue(log("QGSDK").contains("pay order{goodsId=vip, productOrderId=o1, amount=4.99, orderSubject=d, "
                + "callbackURL=u, extrasParams=x, skuType=inapp} role{roleId=r1, roleLevel=9, roleName=Hero"));
        assertTrue(log("ZXGoto").contains("onPayFailed---orderId:o1"));
        assertTrue(sent("Listener", "onPaySuccess").isEmpty());
    }

    @Test
    public void paidSubscriptionSendsTheOrderAndReportsTheSubscription() throws Exception {
        ReflectionHelpers.setStaticField(QuickGameManager.class, "paid", true);
        activity.nativeLogin();
        activity.nativePay(order(",\"subscribe\":true"));
        assertTrue(log("QGSDK").contains("extrasParams=x, skuType=subs}"));
        JSONObject paid = new JSONObject(sent("Listener", "onPaySuccess").get(0));
        assertEquals("o1", paid.getString("orderId"));
        // orderNo is the stub's random SDK order id, so only its presence is checked.
        assertFalse(paid.getString("orderNo").isEmpty());
        assertEquals("x", paid.getString("extraParam"));
        // On a paid subs order the stub calls onGooglePlaySub with a random token, autoRenewing
        // true and acknowledged true; the \S+ matches that token.
        assertTrue(log("ZXGoto").matches("(?s).*商品id=vip&&首次订阅Order=\\S+&&是否订阅=true&&是否确认true\n.*"));
    }

    @Test
    public void shareReachesTheSdkUnchanged() {
        activity.nativeShare("link", "https://example.com/game");
        assertTrue(log("QGSDK").contains("callFacebookShare link https://example.com/game\n"));
    }

    @Test
    public void deviceIdStaysTheSame() {
        String id = activity.nativeGetDeviceID();
        assertFalse(id.isEmpty());
        assertEquals(id, activity.nativeGetDeviceID());
    }

    @Test
    public void storePricesAnswerEachTypeWithoutEmptyIds() throws Exception {
        // Empty and null ids must be dropped before querying; the second call asks for an id the
        // catalog lacks.
        activity.nativeLoadProducts(new String[] {"gem100", "", null, "vip_month"});
        activity.nativeLoadProducts(new String[] {"missing"});
        // Each call queries inapp first and then subs with the same cleaned list.
        assertTrue(log("Billing").contains("querySkuDetailsAsync inapp [gem100, vip_month]\n"
                + "querySkuDetailsAsync subs [gem100, vip_month]\n"));
        List<String> answers = sent("ThirdSdkCallback", "SetStoreProducts");
        JSONArray inapp = new JSONObject(answers.get(0)).getJSONArray("products");
        assertEquals(1, inapp.length());
        JSONObject gem = inapp.getJSONObject(0);
        // An exact comparison with the float 1.99 widened to double, so the price must pass
        // through a float; a plain double 1.99 would fail.
        assertEquals((double) 1.99f, gem.getDouble("price"), 0);
        assertEquals("$1.99", gem.getString("formatPrice"));
        assertEquals("gem100", gem.getString("identifier"));
        assertEquals("USD", gem.getString("currencyCode"));
        assertEquals("vip_month", new JSONObject(answers.get(1)).getJSONArray("products").getJSONObject(0).getString("identifier"));
        // The third and fourth answers belong to the "missing" call: a type with no match sends
        // "{}", with no products key.
        assertEquals(List.of("{}", "{}"), answers.subList(2, 4));
    }

    @Test
    public void purchaseAnalyticsSendAdjustRevenueOnlyWithAToken() {
        activity.LTPay("gem100", "tok", 1.99f, "USD");
        activity.LTPay("gem500", "", 8.99f, "EUR");
        // An empty token skips the Adjust revenue call but still logs the purchase, and the
        // Firebase manager is fetched again between the two purchases.
        assertTrue(log("QGSDK").contains("trackAdjustEvent tok 1.99 USD\nlogPurchaseEvent gem100 USD 1.99\n"
                + "getFirebaseManager\nlogPurchaseEvent gem500 EUR 8.99\n"));
        // The expected digits are the exact binary value of the float 1.99
        // (1.9900000095367431640625), so a decimal built from the text "1.99" would not match.
        assertTrue(log("Facebook").contains("logPurchase 1.99000000953674316"));
        assertTrue(log("Facebook").contains(" USD\n"));
        // The event name is "purchase_" plus the product id, and it is not logged as dropped
        // because launch enabled analytics.
        assertTrue(log("Firebase").contains("logCustomEvent purchase_gem100 Bundle[{amount=1.99, currencyCode=USD}]\n"));
    }

    @Test
    public void levelUpReachesAdjustSdkAndFirebase() {
        activity.LTRoleLevelUp("Hero", 12);
        // An exact match: one Adjust event with the placeholder level token and the level as its
        // only callback parameter.
        assertEquals("trackEvent YOUR_ADJUST_LEVEL_EVENT_TOKEN {level=12}\n", log("Adjust"));
        assertTrue(log("QGSDK").contains("logAchieveLevelEvent 12\n"));
        assertTrue(log("Firebase").endsWith("logLevelEvent Hero 12\n"));
    }

    @Test
    public void lifecycleReachesSdkAndUnityInOrder() {
        // RESULT_OK is logged as -1 and the null intent as null.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(3, new String[] {"p"}, new int[] {0});
        Intent next = new Intent("next");
        controller.newIntent(next);
        // newIntent must replace the activity's intent as well as reach the SDK; it logs nothing
        // under these two tags.
        assertSame(next, activity.getIntent());
        controller.pause().stop().destroy();
        StringBuilder calls = new StringBuilder();
        // QGSDK and Unity lines are merged in log order, so the expected string checks that each
        // SDK hook comes before Unity's matching step (onResume then resume, onPause then pause,
        // onStop then quit) and onDestroy comes last.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("QGSDK") || item.tag.equals("Unity")) {
                calls.append(item.msg).append(',');
            }
        }
        assertEquals("init YOUR_QUICKGAME_PRODUCT_CODE,onCreate,getFirebaseManager,setUserBindCallback,onStart,onResume,resume,"
                + "onActivityResult 7 -1 null,onRequestPermissionsResult 3 [p] [0],onPause,pause,onStop,quit,onDestroy,",
                calls.toString());
    }

    @Test
    public void memoryConfigurationAndFocusReachUnity() {
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // RUNNING_LOW must not reach Unity; RUNNING_CRITICAL and onLowMemory each give one
        // lowMemory line.
        assertFalse(log("Unity").contains("lowMemory"));
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onLowMemory();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        controller.windowFocusChanged(true);
        // Robolectric recreates an activity for a configuration change it does not declare
        // handling, so the same instance here shows the orientation change was delivered in place.
        assertSame(activity, controller.get());
        assertTrue(log("Unity").matches("(?s).*lowMemory\nlowMemory\nconfigurationChanged .*land.*\nwindowFocusChanged true\n"));
    }

    @Test
    public void inputReachesUnity() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // A key event built from characters has action ACTION_MULTIPLE, which must also reach
        // Unity.
        activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "ab", 0, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        MotionEvent scroll = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, 1, 0);
        scroll.setSource(InputDevice.SOURCE_MOUSE);
        activity.dispatchGenericMotionEvent(scroll);
        String[] events = log("Unity").split("injectEvent ");
        // Five injected events split the log into six pieces, the first being the text before the
        // first injectEvent; keyCode 29 is KEYCODE_A.
        assertEquals(6, events.length);
        assertTrue(events[1].startsWith("KeyEvent { action=ACTION_DOWN, keyCode=29,"));
        assertTrue(events[2].startsWith("KeyEvent { action=ACTION_UP, keyCode=29,"));
        assertTrue(events[3].startsWith("KeyEvent { action=ACTION_MULTIPLE"));
        assertTrue(events[4].startsWith("MotionEvent { action=ACTION_DOWN"));
        assertTrue(events[5].startsWith("MotionEvent { action=ACTION_SCROLL"));
    }

    @Test
    public void billingConnectsAgainAfterADisconnect() {
        // The listener the activity passed to startConnection, which the billing stub keeps so a
        // disconnect can be simulated.
        BillingClientStateListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(activity, "billingClient"), "stateListener");
        listener.onBillingServiceDisconnected();
        // After a disconnect the activity must connect again, and the stub immediately reports
        // setup finished once more.
        assertTrue(log("Billing").endsWith("startConnection\nstartConnection\n"));
        assertTrue(log("ZXGoto").endsWith("onBillingServiceDisconnected\n-----------------onBillingSetupFinished\n"));
    }

    @Test
    public void hideBottomUIMenuHidesTheBarsSticky() {
        activity.hideBottomUIMenu();
        // An exact match, so no other system UI flag may be left set.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, activity.getWindow().getDecorView().getSystemUiVisibility());
    }
}
