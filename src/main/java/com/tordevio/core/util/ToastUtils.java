/*
 * Every public entry point ends in the private show(). It drops null contexts and empty texts,
 * switches to the application context and posts the toast to the main looper. Callers may
 * therefore use it from any thread.
 */
package com.tordevio.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.tordevio.core.FobApp;

/** Toasts, posted to the main thread; empty texts show nothing. */
public class ToastUtils {
    /**
     * Bound to the main looper when the class loads. Even a call made on the main thread shows its
     * toast only on a later pass of the loop.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(Context context, String text) {
        showTextWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, String text) {
        showTextWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    public static void showAppText(String text) {
        showTextWithDuration(FobApp.getAppContext(), text, Toast.LENGTH_SHORT);
    }

    public static void showToast(String text) {
        showAppText(text);
    }

    public static void showResToast(int resId) {
        showResToast(FobApp.getAppContext(), resId);
    }

    public static void showResToast(Context context, int resId) {
        showResToastWithDuration(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showResToastWithDuration(Context context, int resId, int duration) {
        // The resource is resolved on the calling thread, with the given context, before the post
        // to the main thread.
        showTextWithDuration(context, context.getString(resId), duration);
    }

    public static void showCenteredText(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, true);
    }

    public static void showTextWithDuration(Context context, String text, int duration) {
        show(context, text, duration, false);
    }

    private static void show(Context context, String text, int duration, boolean centered) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Using the application context keeps the posted task from holding on to an activity. A
        // context whose application context is null is used as it is.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        MAIN.post(() -> {
            Toast toast = Toast.makeText(app, text, duration);
            if (centered) {
                // A centered toast sits in the middle of the screen with no offset.
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        });
    }
}
