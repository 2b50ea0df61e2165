/*
 * Reports connectivity changes to a NetworkStateListener as available or lost calls. Monitoring
 * starts in the constructor. From API 24 it uses a default-network callback on the system
 * ConnectivityManager. Below that, this object registers itself as a broadcast receiver for the
 * connectivity-change action. stopMonitoring undoes whichever registration the same version check
 * chose, so it belongs with the activity that was used at construction.
 */
package com.belmemex.mobile.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.tordevio.core.util.NetworkUtils;

public class NetworkReceiver extends BroadcastReceiver {
    private NetworkStateListener listener;
    private ConnectivityManager.NetworkCallback networkCallback;

    public interface NetworkStateListener {
        void onNetworkAvailable();

        void onNetworkLost();
    }

    /**
     * There is no separate start call: registration happens here, so the listener must be ready
     * before this constructor runs.
     */
    public NetworkReceiver(Activity context, NetworkStateListener listener) {
        this.listener = listener;
        if (Build.VERSION.SDK_INT >= 24) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    listener.onNetworkAvailable();
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    listener.onNetworkLost();
                }
            };
            // The default-network callback reports only the network the system currently uses by
            // default for apps, not every network the device has.
            cm.registerDefaultNetworkCallback(networkCallback);
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(this, filter);
        }
    }

    public void stopMonitoring(Activity context) {
        if (Build.VERSION.SDK_INT >= 24) {
            ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        } else {
            // Receivers are unregistered per context, so this must be the context that registered
            // in the constructor; Android throws IllegalArgumentException for a receiver it does
            // not know.
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // The outcome comes from NetworkUtils.hasInternetConnection on the current state
            // rather than from the intent extras, so each broadcast produces exactly one listener
            // call.
            if (NetworkUtils.hasInternetConnection(context)) {
                listener.onNetworkAvailable();
            } else {
                listener.onNetworkLost();
            }
        }
    }
}
