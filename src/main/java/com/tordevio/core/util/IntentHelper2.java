/*
 * Builds ACTION_VIEW intents from a uri, a file, a path or plain text, all funnelled through
 * intentFromUri. Also offers a launcher lookup and a resolvability check through the app's
 * PackageManager.
 */
package com.tordevio.core.util;

import android.content.Intent;
import android.net.Uri;

import com.tordevio.core.FobApp;

import java.io.File;

/** Intents that open a file, a link or an installed app. */
public class IntentHelper2 {

    public static Intent intentFromUri(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the intent be started from a context that is not an activity. The read
        // grant lets the receiving app read the content behind the uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static Intent intentFromFile(File file) {
        return intentFromUri(UriHelper.toUri(file));
    }

    public static Intent intentFromPath(String path) {
        return intentFromFile(new File(path));
    }

    /** A view intent for a link or any other uri text. */
    public static Intent createIntent(String value) {
        return intentFromUri(Uri.parse(value));
    }

    public static boolean isIntentResolvable(Intent intent) {
        // True when at least one activity matches the intent, so callers can check before starting
        // it.
        return !FobApp.getAppContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** The launcher intent of an installed package, or null. */
    public static Intent getAppLaunchIntent(String packageName) {
        Intent intent = FobApp.getAppContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
