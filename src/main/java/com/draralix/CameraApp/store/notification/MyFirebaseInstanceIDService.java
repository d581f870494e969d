package com.draralix.CameraApp.store.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.iid.Store;

/**
 * Requests a new instance id token when none is stored or the stored one needs refreshing.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public final void onTokenRefresh() {
        final FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
        final Store.Token token = instance.getTokenWithoutTriggeringSync();

        if (token == null || token.needsRefresh(instance.metadata.getAppVersionCode())) {
            instance.startSync();
        }
    }
}
