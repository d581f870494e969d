package com.google.firebase.iid;

/**
 * Stand-in for Firebase Instance ID's token store; its Token remembers the app version it was made
 * for.
 */
public class Store {
    public static class Token {
        private final String appVersion;

        Token(String appVersion) {
            this.appVersion = appVersion;
        }

        /** True when the token was made for another app version. */
        public boolean needsRefresh(String appVersion) {
            return !appVersion.equals(this.appVersion);
        }
    }
}
