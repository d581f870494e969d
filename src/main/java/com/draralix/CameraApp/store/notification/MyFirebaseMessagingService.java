package com.draralix.CameraApp.store.notification;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.NotificationParams;

/**
 * Lazily fills in a received message's data map and notification object.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called when a message is received; fills in the message's data map and notification.
     *
     * @param remoteMessage the message received from Firebase Cloud Messaging.
     */
    @Override
    public final void onMessageReceived(final RemoteMessage remoteMessage) {
        // Build the data map from the message bundle, leaving out the reserved keys
        if (remoteMessage.data == null) {
            final Bundle data = remoteMessage.bundle;
            final ArrayMap arrayMap = new ArrayMap();
            for (final String key : data.keySet()) {
                final Object value = data.get(key);
                // Only String values are copied; values of other types are dropped.
                if (value instanceof String) {
                    final String s = (String) value;
                    // Keys with the google. or gcm. prefix, plus from, message_type and
                    // collapse_key, are left out.
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                            && !key.equals("message_type") && !key.equals("collapse_key")) {
                        arrayMap.put(key, s);
                    }
                }
            }
            remoteMessage.data = arrayMap;
        }

        remoteMessage.data.size();
        // A notification object is created only when none exists and the bundle passes
        // NotificationParams.isNotification.
        if (remoteMessage.notification == null && NotificationParams.isNotification(remoteMessage.bundle)) {
            remoteMessage.notification = new RemoteMessage.Notification(remoteMessage.bundle, (byte) 0);
        }
    }
}
