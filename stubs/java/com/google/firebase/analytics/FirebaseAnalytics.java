/*
 * Stand-in for Firebase Analytics (firebase-analytics, not served by the registry). Nothing is
 * sent anywhere: the user id, the collection switch and every logged event are recorded in
 * memory, and the events are written to the log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<String> events = new ArrayList<>();
    private boolean collectionEnabled = true;
    private String userId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(String id) {
        userId = id;
    }

    /**
     * Any name is kept here; Firebase drops events whose names break its rules, such as over 40
     * characters.
     */
    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        String event = params == null ? name : name + " " + params;
        events.add(event);
        Log.i("FirebaseAnalytics", "event " + event + " user " + userId);
    }
}
