/*
 * Robolectric tests of the two push services. MyFirebaseMessagingService must keep a message's
 * string data and its notification. MyFirebaseInstanceIDService must write a token into the
 * com.google.firebase.iid preferences on its first create, keep that token on the next create, and
 * replace it after the stored appVersion is changed to 0.9.
 */
package com.draralix.CameraApp.store.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {

    @Test
    public void receivedMessageKeepsItsStringDataAndNotification() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle bundle = new Bundle();
        bundle.putString("offer", "palettes");
        // An int value and the google., gcm., from, message_type and collapse_key entries are all
        // left out of the data, which must end up holding only the offer string.
        bundle.putInt("count", 3);
        bundle.putString("google.sent_time", "1");
        // With this entry in the bundle the test expects a notification on the message.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("from", "sender");
        bundle.putString("message_type", "gcm");
        bundle.putString("collapse_key", "store");
        RemoteMessage message = new RemoteMessage(bundle);
        service.onMessageReceived(message);
        assertEquals(Collections.singletonMap("offer", "palettes"), message.data);
        assertNotNull(message.notification);

        // An empty bundle must give a message without a notification.
        RemoteMessage dataOnly = new RemoteMessage(new Bundle());
        service.onMessageReceived(dataOnly);
        assertNull(dataOnly.notification);
    }

    @Test
    public void tokenRefreshRenewsAMissingOrStaleTokenOnly() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create();
        String made = prefs.getString("token", null);
        assertNotNull(made);

        Robolectric.buildService(MyFirebaseInstanceIDService.class).create();
        // A second create with the token already stored must leave the token unchanged.
        assertEquals(made, prefs.getString("token", null));

        // commit() writes synchronously, so the next create reads the changed version.
        prefs.edit().putString("appVersion", "0.9").commit();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create();
        assertNotEquals(made, prefs.getString("token", null));
    }
}
