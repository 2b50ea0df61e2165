/*
 * Posts a high-importance local notification with the default sound, built from the given texts,
 * icons, channel name and optional tap intent.
 */
package com.brivotra.shadowsocks.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

public class NotificationUtils {

	// 消息通知相关 /////////////////////////////////////////////////////////////////////////////////////////
	public static void showNotification(Context context, String title, String content, int icon,
										int largeIcon, String chId, PendingIntent contentIntent) {
		// A null context returns without posting; null or empty title, content and channel name
		// become empty strings.
		if (context == null) {
			return;
		}
		if (TextUtils.isEmpty(title)) {
			title = "";
		}
		if (TextUtils.isEmpty(content)) {
			content = "";
		}
		if (TextUtils.isEmpty(chId)) {
			chId = "";
		}
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			// The channel id is fixed at "10" and chId is only the channel's visible name; from
			// Android O a notification must name a channel, so it is created here before the
			// builder uses "10".
			NotificationChannel mChannel = new NotificationChannel("10", chId, importance);
			manager.createNotificationChannel(mChannel);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "10");
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setSmallIcon(icon);
		// The largeIcon resource id is decoded into a bitmap on every call.
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),largeIcon));
		builder.setSound(defaultSoundUri);
		// setAutoCancel(true) is set on every notification, whether or not a contentIntent is given.
		builder.setAutoCancel(true);
		if (contentIntent != null) {
			builder.setContentIntent(contentIntent);
		}
		// Because the id is fixed at 10, each call replaces the notification posted by the
		// previous one rather than adding another.
		manager.notify(10, builder.build());
	}


}
