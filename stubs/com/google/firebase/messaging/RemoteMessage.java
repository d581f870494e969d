package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: carries the message bundle, its data map
 * and its notification, the last two filled in by the receiver.
 */
public class RemoteMessage {
    public Bundle bundle;
    public Map<String, String> data;
    public Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The title and body of a notification message (the byte only marks the constructor). */
    public static class Notification {
        public final String title;
        public final String body;

        public Notification(Bundle bundle, byte marker) {
            title = bundle.getString("gcm.n.title");
            body = bundle.getString("gcm.n.body");
        }
    }
}
