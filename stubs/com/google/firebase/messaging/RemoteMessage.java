/*
 * Stand-in for Firebase Cloud Messaging's message, built from the extras of the intent that carries
 * it: "from" is the sender, "notification.title" and "notification.body" the notification part (there
 * only when either is given), every other string extra the data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String KEY_FROM = "from";
    private static final String KEY_TITLE = "notification.title";
    private static final String KEY_BODY = "notification.body";

    private final String mFrom;
    private final Map<String, String> mData = new HashMap<>();
    private final Notification mNotification;

    public RemoteMessage(Bundle extras) {
        Bundle bundle = extras != null ? extras : new Bundle();
        mFrom = bundle.getString(KEY_FROM);
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Firebase's RemoteMessage leaves keys starting with google. or gcm., and message_type
            // and collapse_key, out of its data; this stub drops only these three keys and
            // non-string values.
            if (value instanceof String && !key.equals(KEY_FROM) && !key.equals(KEY_TITLE)
                    && !key.equals(KEY_BODY)) {
                mData.put(key, (String) value);
            }
        }
        String title = bundle.getString(KEY_TITLE);
        String body = bundle.getString(KEY_BODY);
        mNotification = title != null || body != null ? new Notification(title, body) : null;
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
