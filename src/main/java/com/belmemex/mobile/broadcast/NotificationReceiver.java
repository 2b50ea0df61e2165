/*
 * Turns the notification's action into a bus event. The connect action is forwarded as a
 * TextHolder carrying the action string, and disconnect as a StopConnectEvent. Any other action is
 * only logged.
 */
package com.belmemex.mobile.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordevio.core.log.LogUtils;
import com.belmemex.mobile.data.TextHolder;
import com.brivotra.shadowsocks.ClientConstants;
import com.brivotra.shadowsocks.event.StopConnectEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Buttons of the ongoing connection notification: "connect" runs the Home connect button,
 * "disconnect" stops the VPN.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every action, including an unknown or null one, is logged before matching; the equals
        // calls on the constants also handle a null action.
        String action = intent.getAction();
        LogUtils.i("notification action = " + action);
        if (ClientConstants.ACTION_CONNECT.equals(action)) {
            EventBus.getDefault().post(new TextHolder(action));
        } else if (ClientConstants.ACTION_DISCONNECT.equals(action)) {
            EventBus.getDefault().post(new StopConnectEvent());
        }
    }
}
