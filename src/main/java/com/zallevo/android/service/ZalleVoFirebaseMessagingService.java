/*
 * Handles incoming Firebase Cloud Messaging messages by taking an optional path from the data
 * payload and a title and body from the notification payload, then routing them by the static
 * NotificationUtil.isInBackground flag. When the flag is set, a system notification that opens
 * MainActivity is posted. Otherwise the three values are rebroadcast in-process under
 * ON_MESSAGE_RECEIVED with the EXTRA_TITLE, EXTRA_MSG and EXTRA_PATH keys, so only that route
 * forwards the path.
 */
package com.zallevo.android.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zallevo.android.R;
import com.zallevo.android.activity.MainActivity;
import com.zallevo.android.util.NELog;
import com.zallevo.android.util.NotificationUtil;

public class ZalleVoFirebaseMessagingService extends FirebaseMessagingService {

    public static final String ON_MESSAGE_RECEIVED =
            "ZalleVoFirebaseMessagingService.ON_MESSAGE_RECEIVED";

    public static final String EXTRA_TITLE =
            "ZalleVoFirebaseMessagingService.EXTRA_TITLE";

    public static final String EXTRA_MSG =
            "ZalleVoFirebaseMessagingService.EXTRA_MSG";
    public static final String EXTRA_PATH =
            "ZalleVoFirebaseMessagingService.EXTRA_PATH";
    public static final String DATA_PATH = "path";

    private static final String TAG = "ZalleVoFirebaseMessagingService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the received message.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        NELog.d(TAG, "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        String path = "";
        // The path stays empty when the data map is empty, but it becomes null when the map has
        // entries and no "path" key, so EXTRA_PATH readers must handle both.
        if (remoteMessage.getData().size() > 0) {
            NELog.d(TAG, "Message data payload: " + remoteMessage.getData());
            path = remoteMessage.getData().get(DATA_PATH);
        }

        // Check if message contains a notification payload.
        String body = "";
        String title = "";
        // Title and body stay empty strings for data-only messages, while a notification payload
        // without a title or body passes null through.
        if (remoteMessage.getNotification() != null) {
            NELog.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            body = remoteMessage.getNotification().getBody();
            title = remoteMessage.getNotification().getTitle();
        }
        // The two routes exclude each other: a background message gets no local broadcast, and a
        // foreground one gets no system notification.
        if (NotificationUtil.isInBackground) {
            // show a system notification
            sendNotification(title, body);
        } else {
            // update ui activity
            notify(title, body, path);
        }
    }

    private void notify(String title, String body, String path) {
        Intent intent = new Intent(ON_MESSAGE_RECEIVED);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MSG, body);
        intent.putExtra(EXTRA_PATH, path);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Create and show a simple notification containing the received message.
     *
     * @param messageBody Message received.
     */
    private void sendNotification(String title, String messageBody) {
        // An empty or null title, as from a data-only message, falls back to the app name.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire once, and CLEAR_TOP closes activities above
        // an existing MainActivity rather than stacking another copy.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        // Lollipop and newer use a separate drawable for the status-bar icon, and older versions
        // use the mipmap icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_name);
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.notification_icon);

        }
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(messageBody);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // With the fixed ID 0, each new notification replaces the previous one instead of adding
        // another entry.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
