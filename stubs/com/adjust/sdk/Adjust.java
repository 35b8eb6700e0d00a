/* Stand-in for Adjust, an analytics service; logs each tracked event under "Adjust". */
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {
    public static void trackEvent(AdjustEvent event) {
        Log.d("Adjust", "trackEvent " + event.eventToken + " " + event.callbackParameters);
    }
}
