/*
 * Receives Firebase instance ID token refreshes, reads the current token and rebroadcasts it
 * inside the app through LocalBroadcastManager under ON_TOKEN_REFRESHED, with the token in
 * EXTRA_TOKEN. Nothing here contacts a server, so any forwarding is left to whichever in-process
 * receiver listens for that action.
 */
package com.zallevo.android.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zallevo.android.activity.MainActivity;
import com.zallevo.android.util.NELog;

public class ZalleVoFirebaseInstanceIDService extends FirebaseInstanceIdService {

    public static final String ON_TOKEN_REFRESHED =
            "ZalleVoFirebaseInstanceIDService.ON_TOKEN_REFRESHED";

    public static final String EXTRA_TOKEN =
            "ZalleVoFirebaseInstanceIDService.EXTRA_TOKEN";

    public static final String TAG = "ZalleVoFirebaseInstanceIDService";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        NELog.i(MainActivity.GCM_TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Broadcasts the refreshed token locally so that the app can pass it on.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // A receiver must filter on ON_TOKEN_REFRESHED and read EXTRA_TOKEN, and the extra carries
        // whatever getToken returned.
        Intent intent = new Intent(ON_TOKEN_REFRESHED);
        intent.putExtra(EXTRA_TOKEN, token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
