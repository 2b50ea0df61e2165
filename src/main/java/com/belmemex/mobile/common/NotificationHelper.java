/*
 * Builds and refreshes a single ongoing notification that shows the proxy connection state with
 * custom collapsed and expanded layouts. show must run first: it gets the NotificationManager,
 * creates channel "1001" on API 26+, creates the builder and posts the disconnected view. update
 * reuses that builder and reposts with fresh RemoteViews. updateViews wires taps on the body to
 * open the main activity and taps on the status icons to broadcast connect or disconnect to
 * NotificationReceiver, then swaps icon visibility and sets the line name. NotificationColor
 * inflates the system notification layout to read its title color and judge whether the shade is
 * dark.
 */
package com.belmemex.mobile.common;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.tordevio.core.FobApp;
import com.belmemex.mobile.R;
import com.belmemex.mobile.broadcast.NotificationReceiver;
import com.dralarex.shadowsocks.FobSs;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.connection.LineManager;

import java.util.LinkedList;

public class NotificationHelper {

    /**
     * Null until show runs; cancel and updateViews do nothing while it is null.
     */
    public NotificationManager notificationManager = null;
    /**
     * Set only by show; update returns early while it is null, so update before show has no
     * effect.
     */
    private NotificationCompat.Builder builder;
    private static NotificationChannel channel;
    /**
     * Recreated in each show and update, so every post starts from the plain layout before
     * updateViews adds its actions.
     */
    private RemoteViews collapsedViews, expandedViews;
    /**
     * Used by show, update and cancel alike, so all three address the same posted notification.
     */
    public final static int NOTIFICATION_ID = 1001;
    private PendingIntent mainPendingIntent, connectPendingIntent, disconnectPendingIntent;
    private Intent mainIntent, connectIntent, disconnectIntent;
    public static int lastState = -1;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private volatile static NotificationHelper instance;

    public static NotificationHelper getInstance() {
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }

    public void cancel() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    public void show(int iconId) {
        notificationManager = (NotificationManager) BaseApp.getAppContext2().getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder's channel id must equal the id of the channel created below, or on API 26+
        // the notification is not displayed.
        builder = new NotificationCompat.Builder(BaseApp.getAppContext2(), "1001");

        if (Build.VERSION.SDK_INT >= 26) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            CharSequence name = "streamgate";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // show may run many times; recreating an existing channel id does not add a second
            // channel.
            NotificationChannel notificationChannel = new NotificationChannel("1001", name, importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Ongoing keeps the notification from being swiped away.
        builder.setOngoing(true);
        builder.setSmallIcon(iconId);

        collapsedViews = new RemoteViews(BaseApp.getAppContext2().getPackageName(), R.layout.notification_connect_status);
        expandedViews = new RemoteViews(BaseApp.getAppContext2().getPackageName(), R.layout.notification_connect_status_large);

        // Views start in the disconnected state; the connected state only appears after
        // update(true).
        updateViews(false);

        builder.setCustomContentView(collapsedViews);
        builder.setCustomBigContentView(expandedViews);

        // Posting under NOTIFICATION_ID replaces any earlier notification with that id.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void update(boolean connected) {
        // Without a prior show there is no builder or manager to post with.
        if (builder == null)
            return;
        // Both views must exist before updateViews, which otherwise returns without wiring
        // anything.
        collapsedViews = new RemoteViews(BaseApp.getAppContext2().getPackageName(), R.layout.notification_connect_status);
        expandedViews = new RemoteViews(BaseApp.getAppContext2().getPackageName(), R.layout.notification_connect_status_large);
        updateViews(connected);

        builder.setCustomContentView(collapsedViews);
        builder.setCustomBigContentView(expandedViews);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    public void updateViews(boolean connected) {
        // Guards calls made before show has created all three.
        if (collapsedViews == null || expandedViews == null || notificationManager == null) {
            return;
        }
        disconnectIntent = new Intent(BaseApp.getAppContext2(), NotificationReceiver.class);
        disconnectIntent.setAction("disconnect");
        // Android 12 (S) requires an explicit mutability flag. Older versions use
        // FLAG_CANCEL_CURRENT, which replaces an existing matching PendingIntent. Request codes 0,
        // 1 and 2 keep the three PendingIntents separate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            disconnectPendingIntent = PendingIntent.getBroadcast(BaseApp.getAppContext2(), 0, disconnectIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            disconnectPendingIntent = PendingIntent.getBroadcast(BaseApp.getAppContext2(), 0, disconnectIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        connectIntent = new Intent(BaseApp.getAppContext2(), NotificationReceiver.class);
        connectIntent.setAction("connect");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            connectPendingIntent = PendingIntent.getBroadcast(BaseApp.getAppContext2(), 1, connectIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            connectPendingIntent = PendingIntent.getBroadcast(BaseApp.getAppContext2(), 1, connectIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // The target activity class comes from FobSs.sMainCls; reorder-to-front brings an existing
        // instance forward instead of stacking a new one.
        mainIntent = new Intent(FobApp.getAppContext(), FobSs.sMainCls);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mainPendingIntent = PendingIntent.getActivity(BaseApp.getAppContext2(), 2, mainIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            mainPendingIntent = PendingIntent.getActivity(BaseApp.getAppContext2(), 2, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // Tapping the body of either layout opens the main screen.
        collapsedViews.setOnClickPendingIntent(R.id.ll_connect_status, mainPendingIntent);
        expandedViews.setOnClickPendingIntent(R.id.ll_connnect_status_large, mainPendingIntent);
        // The icon shown while disconnected fires the connect broadcast and the connected icon
        // fires disconnect, so a tap toggles the current state.
        collapsedViews.setOnClickPendingIntent(R.id.iv_disconnect, connectPendingIntent);
        collapsedViews.setOnClickPendingIntent(R.id.iv_connected, disconnectPendingIntent);
        expandedViews.setOnClickPendingIntent(R.id.iv_disconnect, connectPendingIntent);
        expandedViews.setOnClickPendingIntent(R.id.iv_connected, disconnectPendingIntent);

        // Exactly one of the two icons is visible in each layout; the line name is written in both
        // branches.
        if (connected) {
            collapsedViews.setViewVisibility(R.id.iv_connected, View.VISIBLE);
            collapsedViews.setViewVisibility(R.id.iv_disconnect, View.GONE);

            expandedViews.setViewVisibility(R.id.iv_connected, View.VISIBLE);
            expandedViews.setViewVisibility(R.id.iv_disconnect, View.GONE);
            expandedViews.setTextViewText(R.id.tv_line_name, LineManager.getInstance().getDisplayName());
        } else {
            collapsedViews.setViewVisibility(R.id.iv_connected, View.GONE);
            collapsedViews.setViewVisibility(R.id.iv_disconnect, View.VISIBLE);

            expandedViews.setViewVisibility(R.id.iv_connected, View.GONE);
            expandedViews.setViewVisibility(R.id.iv_disconnect, View.VISIBLE);
            expandedViews.setTextViewText(R.id.tv_line_name, LineManager.getInstance().getDisplayName());
        }
    }


    /**
     * Decides from the system's default notification text color whether the notification
     * background is dark.
     */
    public static class NotificationColor {

        /**
         * 获取布局中文本颜色
         */

        private static int findTextColor(ViewGroup viewGroup) {
            // Stays 0, fully transparent black, when no qualifying TextView is found.
            int color = 0;
            // Breadth-first walk: child groups are queued at the tail while the head is processed
            // and then removed.
            LinkedList<ViewGroup> nodeTree = new LinkedList<>();
            nodeTree.add(viewGroup);
            while (nodeTree.size() > 0) {
                ViewGroup node = nodeTree.getFirst();
                for (int i = 0; i < node.getChildCount(); i++) {
                    if (node.getChildAt(i) instanceof ViewGroup) {
                        nodeTree.add((ViewGroup) node.getChildAt(i));
                    } else if (node.getChildAt(i) instanceof TextView) {
                        // -1 is opaque white as an ARGB int; such text is skipped, and among the
                        // rest the last TextView visited wins.
                        if (((TextView) node.getChildAt(i)).getCurrentTextColor() != -1) {
                            color = ((TextView) node.getChildAt(i)).getCurrentTextColor();
                        }
                    }
                }
                // remove(Object) deletes the first equal element, which is the head just
                // processed.
                nodeTree.remove(node);
            }

            return color;
        }

        /**
         * 获取通知栏标题颜色值
         * 1.新建一个通知渠道 2.获取通知消息layoutId 3.解析layoutView,判断两种情况
         */

        @RequiresApi(api = Build.VERSION_CODES.O)
        public static int getNotificationTextColor(Context context) {
            String CHANNEL_ONE_ID = "getcolor";
            String CHANNEL_ONE_NAME = "colorname";

            NotificationChannel notificationChannel;
            int layoutId;
            // Each call registers a real high-importance channel "getcolor" with the system.
            notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("descroption");
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]
                    {100, 200});
            NotificationManager manager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

            Intent mainIntent = new Intent(context, FobSs.sMainCls);

            // FLAG_IMMUTABLE is available here because the method needs API 26 and the flag exists
            // from API 23.
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            Notification notification;
            Notification.Builder builder = new Notification.Builder(context, notificationChannel.getId())
                    .setAutoCancel(false)
                    .setContentTitle("contentTitle")
                    .setContentText("contenttext")
                    .setContentIntent(mainPendingIntent)
                    .setSmallIcon(R.drawable.transocks_logo)
                    .setWhen(System.currentTimeMillis());
            // The notification is only built, never posted; it serves to obtain the platform's
            // standard content layout.
            notification = builder.build();
            // The layout id of these RemoteViews is inflated locally below so colors can be read
            // from real views.
            notification.contentView = builder.createContentView();
            layoutId = notification.contentView.getLayoutId();
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
            //先选取android.R.id.title 如果为空则遍历查找颜色
            if (viewGroup.findViewById(android.R.id.title) != null) {
                return ((TextView) viewGroup.findViewById(android.R.id.title)).getCurrentTextColor();
            } else {
                // With no title view, the color comes from the tree search, which can return 0.
                return findTextColor(viewGroup);
            }
        }

        /**
         * 通过颜色值判断通知栏是浅色还是深色
         * true：深色 false：浅色
         */
        @RequiresApi(api = Build.VERSION_CODES.O)
        public static boolean isDarkTheme(Context context) {
            int newColor = getNotificationTextColor(context);
            int oldColor = 0xff000000;
            // Text far from black means light text on a dark background: white text lies about
            // 441.7 away and gives true.
            return !isColorSimilar(oldColor, newColor);
        }


        /**
         * 比较两个颜色是否相似
         */
        private static boolean isColorSimilar(int baseColor, int color) {
            // Alpha is forced to 0xff on both so only RGB affects the distance.
            int simpleBaseColor = baseColor | 0xff000000;
            int simpleColor = color | 0xff000000;
            int baseRed = Color.red(simpleBaseColor) - Color.red(simpleColor);
            int baseGreen = Color.green(simpleBaseColor) - Color.green(simpleColor);
            int baseBlue = Color.blue(simpleBaseColor) - Color.blue(simpleColor);
            // Euclidean distance in RGB space, at most about 441.7 for black against white.
            double value = Math.sqrt(baseRed * baseRed + baseGreen * baseGreen + baseBlue * baseBlue);
            // Threshold 180: black against 0x646464 (100 per channel) gives about 173.2 and counts
            // as similar; black against 0x808080 gives about 221.7 and does not.
            if (value < 180.0) {
                return true;
            }
            return false;
        }
    }
}
