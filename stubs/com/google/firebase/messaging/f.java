package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage.Notification: the title and body of a
 * notification message (the byte only marks the constructor).
 */
public class f {
    public final String title;
    public final String body;

    public f(Bundle bundle, byte marker) {
        title = bundle.getString("gcm.n.title");
        body = bundle.getString("gcm.n.body");
    }
}
