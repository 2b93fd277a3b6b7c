/*
 * Checks SplashActivity's hand-off: it shows the bundled splash.html, waits while offline, then
 * starts MainActivity with FLAG_ACTIVITY_SINGLE_TOP and finishes. If stopped before the delay
 * ends, it holds the start back until it is in front again.
 */
package com.zallevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.zallevo.android.Device;
import com.zallevo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void showsSplashWaitsWhileOfflineThenStartsMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WebView page = splash.findViewById(R.id.wvContent);
        assertEquals("file:///android_asset/splash.html", shadowOf(page).getLastLoadedUrl());
        // Both the loaded URL and the asset itself are checked, so a missing splash.html fails
        // here.
        assertNotNull(splash.getAssets().open("splash.html"));

        // No connectivity broadcast has been sent, so even five seconds of looper time start
        // nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        splash.sendBroadcast(Device.connectivity(true));
        // One more second of looper time after the connect broadcast is enough for the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leftBeforeTheDelayStartsMainOnlyAfterReturn() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        splash.sendBroadcast(Device.connectivity(true));
        // Stopped before the delay ends, the splash must not start MainActivity in the background.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Back in front, one second of looper time is enough for the start to happen.
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
