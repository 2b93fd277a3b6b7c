/*
 * Builds the broadcast intents tests send to fake a network change without a real device.
 */
package com.zallevo.android;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The device's connectivity broadcast: a Wi-Fi network connected, or no connectivity left.
 */
public final class Device {

    public static Intent connectivity(boolean connected) {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        if (connected) {
            // Arguments: CONNECTED detailed state, Wi-Fi type, subtype 0, available, CONNECTED
            // state.
            intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    NetworkInfo.State.CONNECTED));
        } else {
            // The lost case carries no network info, only the no-connectivity flag.
            intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        }
        return intent;
    }
}
