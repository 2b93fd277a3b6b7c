/*
 * Stand-in for Firebase Cloud Messaging's instance ID: no push server can be reached here, so this
 * app instance issues its own token, made once.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private final String mToken = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    /**
     * Never null here; Firebase's getToken returns null until a token exists.
     */
    public String getToken() {
        return mToken;
    }
}
