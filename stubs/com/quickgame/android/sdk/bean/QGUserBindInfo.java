/* Stand-in for the game-platform SDK's account binding state. */
package com.quickgame.android.sdk.bean;

public class QGUserBindInfo {
    private final boolean bindFacebook;

    public QGUserBindInfo(boolean bindFacebook) {
        this.bindFacebook = bindFacebook;
    }

    public boolean isBindFacebook() {
        return bindFacebook;
    }
}
