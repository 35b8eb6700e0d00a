/* Stand-in for the game-platform SDK's Facebook profile; a new one holds no profile. */
package com.quickgame.android.sdk.bean;

public class ThirdUserInfo {
    private String fbUserName;
    private String fbGender;
    private String fbPicUrl;
    private String fbUid;

    public String getFBUserName() {
        return fbUserName;
    }

    public String getFBGender() {
        return fbGender;
    }

    public String getFBPicUrl() {
        return fbPicUrl;
    }

    public String getFBUid() {
        return fbUid;
    }
}
