/*
 * Restarts the app through its own launcher intent.
 */
package com.tordevio.core.util;

import android.content.Context;
import android.content.Intent;

import com.tordevio.core.FobApp;

public class IntentHelper {

    /** Starts this app anew from its launcher activity, clearing its task. */
    public static void relaunchApp() {
        Context context = FobApp.getAppContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
            // removes the activities already in that task. A package with no launcher entry leaves
            // the method doing nothing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
