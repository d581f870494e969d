package com.google.firebase.iid;

/**
 * Stand-in for Firebase Instance ID's stored token: remembers the app version it was made for.
 */
public class ab {
    private final String appVersion;

    ab(String appVersion) {
        this.appVersion = appVersion;
    }

    /** True when the token was made for another app version. */
    public boolean b(String appVersion) {
        return !appVersion.equals(this.appVersion);
    }
}
