package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Stand-in for a push message of Firebase Cloud Messaging: built from the extras of the intent
 * that delivers it; "title" and "body" make its notification payload.
 */
public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data == null ? new Bundle() : data;
    }

    /** The notification payload, or null for a data-only message. */
    public Notification getNotification() {
        // Plain title and body extras make the notification here; FCM reads prefixed notification
        // keys and treats such plain keys as data.
        if (!data.containsKey("title") && !data.containsKey("body")) {
            return null;
        }
        return new Notification(data.getString("title"), data.getString("body"));
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
