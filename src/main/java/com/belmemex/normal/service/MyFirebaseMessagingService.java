/*
 * Receives Firebase Cloud Messaging messages and turns those with a notification payload into a
 * local notification that opens HomeActivity. The other overrides only delegate to the superclass.
 */
package com.belmemex.normal.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.belmemex.normal.R;
import com.belmemex.normal.activity.HomeActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.utils.NotificationUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Nothing is shown unless both title and body are non-empty. The PendingIntent is one-shot and
     * immutable. CLEAR_TOP makes an existing HomeActivity come forward and finishes the activities
     * above it.
     */
    private void showNotification(final String title, final String body) {

        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(body)) {
            Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, homeIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            NotificationUtils.showNotification(BaseApp.getAppContext2(), title, body, R.mipmap.ic_launcher_temp, R.mipmap.ic_launcher_normal, getString(R.string.app_name), pendingIntent);
        }
    }


    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // A data-only message, with no notification part, produces no notification here.
        if (message != null && message.getNotification() != null) {
            showNotification(message.getNotification().getTitle(), message.getNotification().getBody());
        }
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }
}
