/*
 * Defines what a VPN front end offers the UI: connect with server settings, stop with or without a
 * completion hook, bind and unbind the background service, and take permission results forwarded
 * from the activity. VpnStateListener carries status, messages, warnings and traffic counts back
 * to the UI.
 */
package com.brivotra.shadowsocks.vpn;

import android.content.Intent;

import com.brivotra.shadowsocks.entity.RspConnect;

public interface VpnConnection {
    void connect(RspConnect config);

    void changeModel(String model);

    String getModel();

    boolean isConnected();


    boolean stop();

    boolean stopWithCallback(StopCallback callback);


    boolean isVpnRunning();

    void bindVpnService();

    void unbind();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);


    interface StopCallback {
        void onComplete();
    }

    interface VpnStateListener {
        void showMessage(String msg);

        void onStatusChanged(int status);

        void onConnected();

        void onDisconnected(String reason);

        void onWarning(String warn);

        void onTrafficChanged(long upTx, long downRx);

        void onCleared();
    }
}
