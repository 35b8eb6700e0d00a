/* Stand-in for the game-platform SDK's signed-in user. */
package com.quickgame.android.sdk.bean;

/**
 * Immutable uid and token pair.
 */
public class QGUserData {
    private final String uid;
    private final String token;

    public QGUserData(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
