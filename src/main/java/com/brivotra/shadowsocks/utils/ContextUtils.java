/*
 * Unwraps a Context to the Activity it wraps, falling back to the activity stack's current
 * activity and then to the given context.
 */
package com.brivotra.shadowsocks.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.tordevio.core.activity.ActivityStack;

/**
 * Finds a Context that can start an Activity: the Activity behind a wrapper, else the top of the
 * activity stack, else the given context.
 */
public class ContextUtils {

    public static Context resolveContext(Context context) {
        Context c = context;
        // Activity is itself a ContextWrapper, so it has to be checked inside the loop before
        // unwrapping further.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return c;
            }
            // Each step moves to the base context; the loop stops at the first one that is not a
            // wrapper.
            c = ((ContextWrapper) c).getBaseContext();
        }
        Activity top = ActivityStack.getInstance().getCurrentActivity();
        // With no current activity, the given context comes back, so the result is only null if
        // context was null.
        return top != null ? top : context;
    }
}
