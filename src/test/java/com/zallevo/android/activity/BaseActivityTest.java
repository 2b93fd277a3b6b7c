/*
 * Checks the connectivity receiver the screens share, through SplashActivity: each broadcast sets
 * mIsConnected, a loss shows one lost-connection dialog until OK dismisses it, and after destroy
 * broadcasts no longer change the state.
 */
package com.zallevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.zallevo.android.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private SplashActivity screen;

    /**
     * Idling the main looper after sending makes the receiver run before the next assertion.
     */
    private void send(Intent intent) {
        screen.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkChangesSetStateAndShowLostDialogOnceUntilOk() {
        ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class).setup();
        screen = controller.get();
        send(Device.connectivity(true));
        assertTrue(screen.mIsConnected);

        send(Device.connectivity(false));
        assertFalse(screen.mIsConnected);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The internet connection was lost. Please check your network.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A second loss while the dialog is up adds no dialog, so the count stays 1.
        send(Device.connectivity(false));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // After OK, the next loss shows a fresh dialog, two shown in all.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        send(Device.connectivity(false));
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // Once destroyed, a connect broadcast leaves mIsConnected false, so the receiver must be
        // unregistered by then.
        controller.pause().stop().destroy();
        send(Device.connectivity(true));
        assertFalse(screen.mIsConnected);
    }
}
