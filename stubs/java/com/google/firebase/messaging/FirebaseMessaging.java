package com.google.firebase.messaging;

/**
 * Stand-in for Firebase Cloud Messaging (firebase-messaging is not served by the registry and
 * there is no push service here): keeps the auto-init switch the app sets.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    /**
     * Starts false; Firebase's auto-init is on unless the manifest disables it.
     */
    private volatile boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }
}
