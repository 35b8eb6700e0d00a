/*
 * Stand-in for the analytics object the game-platform SDK hands out. Events are logged under the
 * tag "Firebase" and count only while analytics is enabled; others are logged as dropped.
 */
package com.quickgame.android.sdk;

import android.os.Bundle;
import android.util.Log;

public class FirebaseManager {
    private static final String TAG = "Firebase";
    private boolean analyticsEnabled;

    public void setAnalyticsEnable(boolean enable) {
        Log.d(TAG, "setAnalyticsEnable " + enable);
        analyticsEnabled = enable;
    }

    public void logCustomEvent(String name, Bundle params) {
        record("logCustomEvent " + name + " " + params);
    }

    public void logLevelEvent(String roleName, int level) {
        record("logLevelEvent " + roleName + " " + level);
    }

    private void record(String event) {
        Log.d(TAG, (analyticsEnabled ? "" : "dropped, analytics disabled: ") + event);
    }
}
