/*
 * Sends an explicit broadcast to this app's own receiver, which on receipt only logs the action
 * name.
 */
package com.dralarex.shadowsocks;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tordevio.core.log.LogUtils;

public class FastTaskReceiver extends BroadcastReceiver {

    public static final String ACTION_XP_APP_START = "com.dralarex.shadowsocks.start";

    /**
     * Setting the component sends the intent only to this receiver in this package.
     * FLAG_INCLUDE_STOPPED_PACKAGES lets it reach the package even when the package is in the
     * stopped state.
     */
    public static void startToolsProcess(Context context) {
        Intent intent = new Intent(ACTION_XP_APP_START);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setComponent(new ComponentName(context.getPackageName(), FastTaskReceiver.class.getName()));
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionName = intent.getAction();
        LogUtils.i("actionName = "+actionName);
    }
}
