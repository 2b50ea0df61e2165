/*
 * Starts the class stored in FobSs.sBootCls as an activity in a new task for any received
 * broadcast, and does nothing if no class was set.
 */
package com.dralarex.shadowsocks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordevio.core.log.LogUtils;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.i("BootReceiver1");
        if (FobSs.sBootCls == null) {
            return;
        }
        LogUtils.i("BootReceiver2");
        Intent mIntent = new Intent(context, FobSs.sBootCls);
        // Needed because the activity is started from a receiver context rather than from an
        // activity.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }
}
