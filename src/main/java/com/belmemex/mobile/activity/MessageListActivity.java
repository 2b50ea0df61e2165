/*
 * Shows the user's notifications in a paged list, fetching one page per request from
 * ServerApi.getNotifications and passing it to NotificationAdapter. onCreate sets up the views and
 * requests page 1. After that, ScrollLoadListener calls loadMoreCallback when scrolling stops at
 * the last row, which either requests the next page or, once lastPageReached is set, shows a
 * toast. currentPage, loadingPage and lastPageReached are shared between the request callbacks and
 * the scroll path: loadingPage drops overlapping requests, and currentPage only advances after an
 * "ok" response. Tapping a row marks it read in memory and opens MessageDetailActivity.
 */
package com.belmemex.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.HttpTextView;
import com.belmemex.mobile.widget.MyTitleBar;
import com.brivotra.shadowsocks.entity.NotificationInfo;
import com.brivotra.shadowsocks.entity.RspNotificationList;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;
import com.tordevio.core.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseForNormalActivity {


    /**
     * The next page to request, starting at 1. It advances only in onSuccess after an "ok"
     * response, so a page that failed is requested again on the next scroll.
     */
    private int currentPage = 1;
    /**
     * Set once currentPage passes the server's total_pages; from then on loadMoreCallback shows a
     * toast instead of sending a request.
     */
    private boolean lastPageReached = false;
    /**
     * True while a request is in flight. Both onError2 and onSuccess clear it, so the next scroll
     * can load again.
     */
    private boolean loadingPage = false;
    private ListView listView;
    private NotificationAdapter adapter;
    private TextView emptyView;

    /**
     * Start this activity
     *
     * @param context
     */
    public static void start(Context context) {
        // A null context is ignored and nothing is started.
        if (context == null) return;
        context.startActivity(new Intent(context, MessageListActivity.class));
    }

    private void loadNotifications() {
        // Drops a call made while a page is still loading, so two scroll events cannot request the
        // same page at once.
        if (loadingPage) return;
        loadingPage = true;
        // Only the first page shows the loading indicator; later pages load silently below the
        // rows already shown.
        if (currentPage == 1)
            showLoadingWithText(getString(R.string.loading), true);
        ServerApi.getNotifications(new RequestManager.RequestCallback<RspNotificationList>() {
            @Override
            public void onError2(RequestError error) {
                loadingPage = false;
                dismissLoading();
                if (error != null) {
                    // An error is toasted only when it carries a message and its code is not -1;
                    // code -1 is dismissed without a toast.
                    if (!TextUtils.isEmpty(error.getMsg()) && error.getCode() != -1)
                        ToastUtils.showText(MessageListActivity.this, error.getMsg());
                }
            }

            @Override
            public void onSuccess(RspNotificationList response) {
                if (response != null && "ok".equals(response.status)) {
                    // Only page 1 decides whether the empty label or the list is shown; an empty
                    // later page leaves the current visibility as it is.
                    if (currentPage == 1) {
                        if (CollectionUtils.isEmpty(response.notifications)) {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                    adapter.updateData(response.notifications, currentPage);
                    currentPage++;
                    // Example: with total_pages 3, the third successful load raises currentPage to
                    // 4, which is greater than 3, so further scrolls only show the toast.
                    if (currentPage > response.total_pages)
                        lastPageReached = true;
                }
                // Runs for every response, including null or non-"ok" ones, so the loading flag
                // and indicator are cleared and the same page can be retried.
                loadingPage = false;
                dismissLoading();
            }
        }, currentPage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        MyTitleBar titleBar = findViewById(R.id.title_bar);
        emptyView = findViewById(R.id.tv_no_msg);
        titleBar.setOnMyTitleBarListener(new MyTitleBar.TitleBarListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick(View rightView) {
            }
        });
        listView = findViewById(R.id.list);
        adapter = new NotificationAdapter();
        listView.setAdapter(adapter);
        // loadMoreCallback is a field initialized when the activity is constructed, so it is
        // already non-null when handed to the listener here.
        ScrollLoadListener listener = new ScrollLoadListener(loadMoreCallback);
        listView.setOnScrollListener(listener);
        // Sends the first request with currentPage 1, which shows the loading indicator and
        // chooses between the empty label and the list.
        loadNotifications();
    }

    LoadMoreCallback loadMoreCallback = new LoadMoreCallback() {
        @Override
        public void execute() {
            if (!lastPageReached) loadNotifications();
            else
                ToastUtils.showTextWithDuration(MessageListActivity.this, getString(R.string.all_data_has_been_loaded), Toast.LENGTH_SHORT);
        }
    };

    /**
     * Calls the load callback when scrolling comes to rest with the last row visible. Both stored
     * fields are reset to 0 at the end of every idle event, so each check compares against 0.
     * Example: with 20 rows, last visible position 19 at screen y 1500 triggers a load, but a list
     * whose only row is position 0 never does.
     */
    class ScrollLoadListener implements AbsListView.OnScrollListener {

        private LoadMoreCallback callback;
        private int lastVisiblePosition = 0;
        private int lastChildY = 0;

        public ScrollLoadListener(LoadMoreCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // 滑动停止且最后一项可见时才加载下一页
                if (view.getLastVisiblePosition() == view.getCount() - 1) {

                    // The last child view is the last visible row, because a ListView only keeps
                    // child views for the positions currently on screen.
                    View lastVisibleItemView = view.getChildAt(view.getChildCount() - 1);
                    int[] location = new int[2];
                    lastVisibleItemView.getLocationOnScreen(location);
                    int y = location[1];
                    // A load needs both the last visible position and its on-screen y to differ
                    // from the stored values.
                    if (view.getLastVisiblePosition() != lastVisiblePosition && lastChildY != y) {
                        //第一次拖至底部
                        lastVisiblePosition = view.getLastVisiblePosition();
                        lastChildY = y;
                        callback.execute();
                    }
                }
                // Runs after every idle event, whether or not a load was triggered.
                lastVisiblePosition = 0;
                lastChildY = 0;
            }
        }

        /**
         * Positions are only inspected once scrolling stops, so continuous scroll events are
         * ignored.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    interface LoadMoreCallback {
        void execute();
    }

    /**
     * Holds the notifications behind the list. Page 1 replaces the whole list and later pages
     * append to it.
     */
    class NotificationAdapter extends BaseAdapter {
        List<NotificationInfo> notifications;

        public void updateData(List<NotificationInfo> notifications, int page) {
            // On page 1 the response list itself becomes the backing list, or a new empty list
            // when the response had none, so later pages always have a list to append to.
            if (page == 1) {
                if (notifications != null)
                    this.notifications = notifications;
                else
                    this.notifications = new ArrayList<>();
            } else if (notifications != null) this.notifications.addAll(notifications);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null or empty list reports zero rows.
            if (notifications != null && notifications.size() > 0)
                return notifications.size();
            else return 0;
        }

        @Override
        public Object getItem(int position) {
            if (notifications != null && notifications.size() > 0)
                return notifications.get(position);
            else return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; nothing in this class reads item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            // A row is inflated and its child views cached in a ViewHolder tag only when there is
            // no recycled view; otherwise the cached holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_message_list, null);
                holder.titleView = view.findViewById(R.id.tv_title);
                holder.contentView = view.findViewById(R.id.tv_content);
                holder.timeView = view.findViewById(R.id.tv_create_at);
                holder.statusView = view.findViewById(R.id.tv_status);
                holder.itemLayout = view.findViewById(R.id.ll_item);
                holder.unreadDot = view.findViewById(R.id.view_point);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            final NotificationInfo notification = notifications.get(position);
            if (!TextUtils.isEmpty(notification.created_at)) {
                // created_at holds epoch milliseconds as a string; it is parsed to a long and
                // formatted with the "yyyy-MM-dd HH:mm:ss" pattern.
                holder.timeView.setText(DateUtils.formatMillis(Long.parseLong(notification.created_at), "yyyy-MM-dd HH:mm:ss"));
            }
            if (!TextUtils.isEmpty(notification.title)) {
                holder.titleView.setText(notification.title);
            }
            holder.contentView.setUrlText(notification.content);
            // Read rows hide the dot and show the read label in one color; unread rows show the
            // dot and the unread label in another color.
            if (notification.read) {
                holder.statusView.setText(getString(R.string.read));
                holder.statusView.setTextColor(Color.parseColor("#777777"));
                holder.unreadDot.setVisibility(View.GONE);
            } else {
                holder.unreadDot.setVisibility(View.VISIBLE);
                holder.statusView.setText(getString(R.string.unread));
                holder.statusView.setTextColor(Color.parseColor("#F24011"));
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is marked read only in memory, and the list is redrawn before the
                    // detail screen opens, so the row already shows as read when the user comes
                    // back.
                    notification.read = true;
                    notifyDataSetChanged();
                    MessageDetailActivity.start(MessageListActivity.this, notification);
                }
            });
            return view;
        }

        /**
         * Caches a row's child views so a recycled row can be filled without calling findViewById
         * again.
         */
        class ViewHolder {
            LinearLayout itemLayout;
            TextView titleView;
            HttpTextView contentView;
            TextView timeView;
            TextView statusView;
            View unreadDot;
        }
    }

}
