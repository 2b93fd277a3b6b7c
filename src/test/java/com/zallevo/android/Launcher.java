/*
 * Drives the app's launch the way a device would. A sticky connectivity broadcast says the network
 * is up, the launcher activity is set up, 2.5 seconds of main looper time pass, and whatever
 * activity it started by then is set up in turn. It then prints the front activity, the URL loaded
 * into wvContent and the text of every dialog still showing. Activity classes come from the
 * intents' component names, so no screen class is named here.
 */
package com.zallevo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app as a connected device would, under Robolectric, and prints what the user then has.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a connected device gives every new CONNECTIVITY_CHANGE receiver this sticky broadcast
        context.sendStickyBroadcast(Device.connectivity(true));

        // Resolves the manifest's launcher activity, so the run follows whatever the manifest
        // declares.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<? extends Activity> splash = start(launch);
        // Advances the looper clock 2500 ms so work posted with a delay up to then runs; if
        // nothing was started, getNextStartedActivity gives null and start(next) throws.
        shadowOf(context.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<? extends Activity> main = start(next);
        // The first activity is torn down only after the next one is set up.
        splash.pause().stop().destroy();

        Activity front = main.get();
        System.out.println("In front: " + front.getClass().getName());
        WebView content = front.findViewById(R.id.wvContent);
        System.out.println("Loaded: " + shadowOf(content).getLastLoadedUrl());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
    }

    /**
     * Class.forName loads the component's class and asSubclass throws ClassCastException if it is
     * not an Activity; setup() runs create, start, postCreate, resume and visible.
     */
    private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Walks the view tree depth first, appending each shown TextView's text and " | "; a title and
     * a message give "Title | Message | ", and hidden or non-text leaves add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.isShown() ? ((TextView) view).getText() + " | " : "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
