package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: carries the message bundle (a), its data
 * map (b) and its notification (c), the last two filled in by the receiver.
 */
public class RemoteMessage {
    public Bundle a;
    public Map<String, String> b;
    public f c;

    public RemoteMessage(Bundle bundle) {
        a = bundle;
    }
}
