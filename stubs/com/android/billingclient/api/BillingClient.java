/*
 * Stand-in for Google Play Billing's client; the Play store's billing service is not rebuilt here.
 * Its store is the catalog store-catalog.json beside this file: a query answers OK with the
 * requested ids of the asked type that the catalog holds. Every call is logged under "Billing".
 */
package com.android.billingclient.api;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final String TAG = "Billing";
    /** Told when the store's service disconnects. */
    private BillingClientStateListener stateListener;

    public static final class BillingResponseCode {
        public static final int OK = 0;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        public Builder setListener(PurchasesUpdatedListener listener) {
            Log.d(TAG, "setListener " + listener);
            return this;
        }

        public Builder enablePendingPurchases() {
            Log.d(TAG, "enablePendingPurchases");
            return this;
        }

        public BillingClient build() {
            Log.d(TAG, "build");
            return new BillingClient();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        Log.d(TAG, "startConnection");
        stateListener = listener;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        Log.d(TAG, "querySkuDetailsAsync " + params.getSkuType() + " " + params.getSkusList());
        List<SkuDetails> found = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("store-catalog.json")) {
            JSONArray catalog = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < catalog.length(); i++) {
                SkuDetails details = new SkuDetails(catalog.getJSONObject(i).toString());
                if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                    found.add(details);
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("store catalog unreadable", e);
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }
}
