/* Stand-in for the Facebook SDK's entry point: only the callback type the activity implements. */
package com.facebook;

public final class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }
}
