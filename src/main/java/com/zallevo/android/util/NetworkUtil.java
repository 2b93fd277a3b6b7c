/*
 * Answers one-off connectivity questions through static checks on the active network. It also
 * reports later changes to a single NetworkListener by registering a receiver for the
 * CONNECTIVITY_CHANGE broadcast. The instance methods share mNetworkReceiver and mNetworkListener:
 * registerNetworkStateListener must run first, and unregisterNetworkStateListener should get the
 * context the receiver was registered on.
 */
package com.zallevo.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    private static final String TAG = "NE.Network";
    private static final String ACTION_NETWORK = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * The receiver is kept so the same object can be unregistered later, and it stays null until
     * registration.
     */
    private NetworkStateReceiver mNetworkReceiver;

    private NetworkListener mNetworkListener;

    /**
     * Returns true if there is an active network that is connected or connecting.
     */
    public static boolean isConnected(Context context) {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A missing active network counts as disconnected, and a connecting network counts as
            // connected. Any exception is logged and leaves the result false.
            connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (Exception e) {
            NELog.e(TAG, "isConnected", e.getCause());
        }
        return connected;
    }

    public static boolean isWiFi(Context context) {
        boolean isWiFi = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            // Wi-Fi is reported only for a connected or connecting active network of TYPE_WIFI, so
            // mobile data or no network gives false.
            if (isConnected) {
                isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            }
        } catch (Exception e) {
            NELog.e(TAG, "isWiFi", e.getCause());
        }
        return isWiFi;
    }

    public void registerNetworkStateListener(final Context context, NetworkListener listener) {
        mNetworkListener = listener;
        mNetworkReceiver = new NetworkStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_NETWORK);
        context.registerReceiver(mNetworkReceiver, intentFilter);
    }

    public void unregisterNetworkStateListener(final Context context) {
        if (mNetworkReceiver != null) {
            context.unregisterReceiver(mNetworkReceiver);
        }
    }

    public interface NetworkListener {
         void onConnected();
         void onDisconnected();
    }

    /**
     * This is an inner class, so onReceive reads the enclosing instance's current mNetworkListener
     * and skips the callback when it is null.
     */
    public class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            NELog.d("app", "Network connectivity change");
            if (intent.getExtras() != null) {
                NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                    NELog.e("app", "Network " + ni.getTypeName() + " connected");
                    if (mNetworkListener != null) {
                        mNetworkListener.onConnected();
                    }
                } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                    NELog.e("app", "There's no network connectivity");
                    if (mNetworkListener != null) {
                        mNetworkListener.onDisconnected();
                    }
                }
            }
        }
    }


}
