/*
 * Checks NetworkUtil's two answers against the active network that ShadowConnectivityManager
 * reports. No active network answers false to both, a connected mobile network is connected but
 * not Wi-Fi, and a connected Wi-Fi network is Wi-Fi.
 */
package com.zallevo.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    @Test
    public void answersForTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager network =
                shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

        // A null active network must not throw; both checks then answer false.
        network.setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.isConnected(context));
        assertFalse(NetworkUtil.isWiFi(context));

        // Arguments: CONNECTED detailed state, mobile type, subtype 0, available, CONNECTED state.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtil.isConnected(context));
        assertFalse(NetworkUtil.isWiFi(context));

        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtil.isWiFi(context));
    }
}
