/*
 * Feeds push messages to ZalleVoFirebaseMessagingService and checks how they reach the user. While
 * MainActivity is resumed, a support AlertDialog shows the title and body, with a negative button
 * only when a path is given, and OK loads that path. Once MainActivity is paused, a system
 * notification is posted instead. Every test sets up MainActivity first and closes it after, and
 * receive() idles the main looper so work posted by the service has run before any assertion.
 */
package com.zallevo.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zallevo.android.R;
import com.zallevo.android.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ZalleVoFirebaseMessagingServiceTest {

    /**
     * Created fresh for each test; pausing it is what turns a push into a notification.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Receivers left in LocalBroadcastManager, which outlives a test, would hear the next test. */
    @After
    public void closeMain() {
        main.close();
    }

    /**
     * Builds the intent RemoteMessage reads: title and body become its notification part, and path
     * lands in getData(); a null title or path is left out entirely, while from is kept out of the
     * data.
     */
    private static void receive(String title, String body, String path) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender");
        if (title != null) message.putExtra("notification.title", title);
        message.putExtra("notification.body", body);
        if (path != null) message.putExtra("path", path);
        // create() then startCommand(0, 1) runs onStartCommand once, which hands the message to
        // onMessageReceived.
        Robolectric.buildService(ZalleVoFirebaseMessagingService.class, message).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void foregroundPushWithPathShowsCloseAndOkThatLoadsIt() {
        receive("Sale", "20% off", "sale/1");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sale", text(dialog, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("20% off", text(dialog, android.R.id.message));
        // A path gives the dialog a visible negative button.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // OK loads the path after the site, so sale/1 becomes SITE + "sale/1".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView content = main.get().findViewById(R.id.wvContent);
        assertEquals("https://v1-app.appsite.example/sale/1", shadowOf(content).getLastLoadedUrl());
    }

    @Test
    public void foregroundPushWithoutPathOrTitleShowsAppNameAndOkAlone() {
        receive(null, "Hello", null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no title the app name is shown; without a path the negative button is gone and OK
        // stays.
        assertEquals("ZalleVo", text(dialog, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void backgroundPushPostsNotificationThatOpensMain() {
        // Paused alone counts as background here; the activity is not stopped.
        main.pause();
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        receive("Sale", "20% off", "sale/1");
        // Expects the notification to be posted under id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("20% off", notification.extras.getString(Notification.EXTRA_TEXT));
        // Expects small icon ic_stat_name and the default notification sound.
        assertEquals(R.drawable.ic_stat_name, notification.getSmallIcon().getResId());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), notification.sound);
        // The tap's PendingIntent wraps an intent for MainActivity, and no support AlertDialog
        // appears in the background.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // An empty title also falls back to the app name, and the new notification again uses id
        // 0.
        receive("", "Hello", null);
        assertEquals("ZalleVo", shadowOf(manager).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
