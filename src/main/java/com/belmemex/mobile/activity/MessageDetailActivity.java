/*
 * Shows one notification passed in as a Serializable extra: its title, its formatted creation time
 * and its content. Opening it also reports the notification as read to ServerApi, and both
 * callbacks of that request ignore the outcome. The title bar's back action closes the screen.
 */
package com.belmemex.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.HttpTextView;
import com.belmemex.mobile.widget.MyTitleBar;
import com.brivotra.shadowsocks.entity.NotificationInfo;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;
import com.tordevio.core.util.DateUtils;

public class MessageDetailActivity extends BaseForNormalActivity implements View.OnClickListener {
    private static String EXTRA_DETAIL_KEY = "detail";
    private static String EXTRA_ID_KEY = "id";

    private NotificationInfo notification;

    /**
     * Puts data under EXTRA_DETAIL_KEY, the key onCreate reads it from.
     */
    public static void start(Context ctx, NotificationInfo data) {
        Intent notify_intent = new Intent(ctx, MessageDetailActivity.class);
        notify_intent.putExtra(EXTRA_DETAIL_KEY, data);
        ctx.startActivity(notify_intent);
    }

    /**
     * Success and error are both ignored, so a failed mark leaves the screen unchanged.
     */
    private void markRead(int id) {
        RequestManager.RequestCallback<RspBase> callback = new RequestManager.RequestCallback<RspBase>() {
            @Override
            public void onSuccess(RspBase data) {

            }

            @Override
            public void onError2(RequestError error) {

            }
        };
        ServerApi.markNotificationRead(id, callback);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        MyTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setOnMyTitleBarListener(new MyTitleBar.TitleBarListener() {
            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onBackClick() {
                finish();
            }

        });
        HttpTextView log = (HttpTextView) findViewById(R.id.log);
        TextView title = (TextView) findViewById(R.id.tv_head_title);

        TextView date = (TextView) findViewById(R.id.tv_date);

        // A missing extra leaves the layout's default texts and skips the read mark.
        notification = (NotificationInfo) getIntent().getSerializableExtra(EXTRA_DETAIL_KEY);
        if (notification != null) {
            markRead(notification.id);
            title.setText(notification.title);
            // created_at is parsed as a long and formatted as yyyy-MM-dd HH:mm:ss; a null or
            // non-numeric value makes Long.parseLong throw NumberFormatException.
            date.setText(DateUtils.formatMillis(Long.parseLong(notification.created_at), "yyyy-MM-dd HH:mm:ss"));
            log.setUrlText(notification.content);
        }
    }
}
