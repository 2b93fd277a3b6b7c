/*
 * Exercises MainActivity: which URL its wvContent WebView loads for a plain start, a deep link, a
 * path extra and a token refresh, how the wvLoading splash hides when a page finishes, how the
 * WebViewClient routes links, the back key, and the dialogs for missing Play services, a lost
 * network and a failed create. Each test starts the activity through start(), which records the
 * controller so close() can tear every one down afterwards. connect() runs first, posting a sticky
 * connected broadcast and building the expected home URL from the FirebaseInstanceId token.
 */
package com.zallevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zallevo.android.Device;
import com.zallevo.android.R;
import com.zallevo.android.service.ZalleVoFirebaseInstanceIDService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Base for every expected address; paths are appended straight after its trailing slash.
     */
    private static final String SITE = "https://v1-app.appsite.example/";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();
    private String home;

    @Before
    public void connect() {
        // Sticky, so the activity's connectivity receiver hears "connected" as soon as it
        // registers.
        context.sendStickyBroadcast(Device.connectivity(true));
        // The token comes from the same FirebaseInstanceId the activity reads; with token abc the
        // expected URL is SITE + "?device=android;enabled;abc".
        home = SITE + "?device=android;enabled;" + FirebaseInstanceId.getInstance().getToken();
    }

    /** Receivers left in LocalBroadcastManager, which outlives a test, would hear the next test. */
    @After
    public void close() {
        started.forEach(ActivityController::close);
    }

    /**
     * Recording before setup() means close() still tears the controller down if setup throws.
     */
    private ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        started.add(controller);
        return controller.setup();
    }

    private static WebView view(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static String loaded(MainActivity activity) {
        return shadowOf(view(activity, R.id.wvContent)).getLastLoadedUrl();
    }

    @Test
    public void loadsHomePageWithTokenOnceBehindSplash() {
        // A null intent stands for the plain launch, with no link or path extra.
        ActivityController<MainActivity> controller = start(null);
        MainActivity main = controller.get();
        WebView content = view(main, R.id.wvContent);
        WebView loading = view(main, R.id.wvLoading);
        assertEquals(home, loaded(main));
        assertEquals("file:///android_asset/splash.html", shadowOf(loading).getLastLoadedUrl());
        assertEquals(View.VISIBLE, loading.getVisibility());

        // onPageFinished is called by hand because Robolectric's WebView loads nothing and never
        // calls back.
        shadowOf(content).getWebViewClient().onPageFinished(content, home);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
        // A resume after the first page has finished must not bring the splash back.
        controller.pause().resume();
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void pageFinishedOfflineHidesContentAndShowsLostDialog() {
        MainActivity main = start(null).get();
        // Losing the network and pressing OK on its dialog leaves the activity offline with no
        // dialog showing.
        main.sendBroadcast(Device.connectivity(false));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        WebView content = view(main, R.id.wvContent);
        // A page finishing while offline must hide the content and show the lost dialog again.
        shadowOf(content).getWebViewClient().onPageFinished(content, home);
        assertEquals(View.INVISIBLE, content.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deepLinkOpensMainOnItsPathWithToken() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zallevo://shop/item/7"));
        // The manifest must route the zallevo scheme to MainActivity; resolveActivity answers from
        // its intent filters.
        assertEquals(MainActivity.class.getName(),
                context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        link.setClass(context, MainActivity.class);
        String deep = SITE + "shop/item/7?device=android;enabled;" + FirebaseInstanceId.getInstance().getToken();
        ActivityController<MainActivity> controller = start(link);
        assertEquals(deep, loaded(controller.get()));

        // once shown, the link is not loaded again when the user, moved on, comes back
        WebView content = view(controller.get(), R.id.wvContent);
        shadowOf(content).getWebViewClient().onPageFinished(content, deep);
        shadowOf(content).getWebViewClient().onPageFinished(content, SITE + "shop/item/8");
        controller.pause().resume();
        // The page loaded on coming back is the home URL with its token.
        assertEquals(home, loaded(controller.get()));
    }

    @Test
    public void tokenRefreshLoadsHomePageInStartedMain() {
        Intent tap = new Intent(context, MainActivity.class).putExtra("path", "orders/3");
        MainActivity main = start(tap).get();
        // Starting the service with the instance ID action calls onTokenRefresh; after the idle,
        // the already running MainActivity must reload home even though it opened on orders/3.
        Robolectric.buildService(ZalleVoFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home, loaded(main));
    }

    @Test
    public void pathExtraLoadsThatPathWithoutTokenOnce() {
        Intent tap = new Intent(context, MainActivity.class).putExtra("path", "orders/3");
        ActivityController<MainActivity> controller = start(tap);
        // A path extra loads that path after the site with no token query.
        assertEquals(SITE + "orders/3", loaded(controller.get()));

        WebView content = view(controller.get(), R.id.wvContent);
        shadowOf(content).getWebViewClient().onPageFinished(content, SITE + "orders/3");
        // After the path page has finished, a resume falls back to the home URL.
        controller.pause().resume();
        assertEquals(home, loaded(controller.get()));
    }

    @Test
    public void browserLinksOpenOutsideAndOthersLoadInWebView() {
        MainActivity main = start(null).get();
        WebView content = view(main, R.id.wvContent);
        WebViewClient client = shadowOf(content).getWebViewClient();

        String outside = SITE + "terms?browser=true";
        // A URL with browser=true is taken from the WebView: true is returned and an ACTION_VIEW
        // intent for that URL is started.
        assertTrue(client.shouldOverrideUrlLoading(content, outside));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(outside, browser.getDataString());

        // The native_callback login URL stays in the WebView but logs "Auth Token received" under
        // GCM_TAG; get() throws NoSuchElementException if no such log line exists.
        assertFalse(client.shouldOverrideUrlLoading(content, "native_callback://login/?t=1"));
        assertEquals("Auth Token received", ShadowLog.getLogsForTag(MainActivity.GCM_TAG).stream()
                .filter(log -> log.msg.equals("Auth Token received")).findFirst().get().msg);
        // Ordinary site pages stay in the WebView and start nothing.
        assertFalse(client.shouldOverrideUrlLoading(content, SITE + "page"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backGoesBackInWebViewElseCloses() {
        MainActivity main = start(null).get();
        ShadowWebView content = shadowOf(view(main, R.id.wvContent));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // With history, back calls goBack once and keeps the activity; without history, back
        // finishes it.
        content.setCanGoBack(true);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, content.getGoBackInvocations());
        assertFalse(main.isFinishing());

        content.setCanGoBack(false);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void missingPlayServicesShowsItsErrorDialog() {
        // Setup alone must leave a shown framework AlertDialog whose message mentions Google Play
        // services; the other dialogs in these tests are support AlertDialogs.
        start(null);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Google Play services"));
    }

    /** A device whose WebView fails to load. */
    @Implements(WebView.class)
    public static class BrokenWebView extends ShadowWebView {
        /**
         * Every loadUrl throws, so the activity's first page load fails during setup.
         */
        @Implementation
        @Override
        protected void loadUrl(String url) {
            throw new IllegalStateException("WebView failed");
        }
    }

    @Test
    @Config(shadows = BrokenWebView.class)
    public void errorInCreateShowsFatalDialogWhoseOkClosesApp() {
        MainActivity main = start(null).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Pressing OK on the fatal dialog must finish the activity once posted work has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
