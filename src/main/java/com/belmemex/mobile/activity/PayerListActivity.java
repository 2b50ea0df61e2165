/*
 * Shows sponsors in a grid that loads one page at a time from ServerApi.getSponsors with the
 * "sponsor" type and adds each page to a SponsorAdapter. onCreate sets up the grid, its scroll
 * listener and an empty adapter, then requests page 1. Later pages are requested by
 * ScrollLoadListener through loadMoreCallback when scrolling stops at the last cell. loadingPage
 * drops overlapping requests, page advances on each successful response, and lastPageReached turns
 * further scrolls into a toast.
 */
package com.belmemex.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Toast;

import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.adapter.SponsorAdapter;
import com.belmemex.mobile.widget.MyTitleBar;
import com.brivotra.shadowsocks.entity.RspSponsors;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;

import java.util.ArrayList;

public class PayerListActivity extends BaseForNormalActivity {
    private GridView goodsGrid;
    private SponsorAdapter sponsorAdapter;
    /**
     * The next page to request, starting at 1. It advances on every successful response, even one
     * that contains no sponsors.
     */
    private int page = 1;
    private boolean lastPageReached = false;
    private boolean loadingPage = false;

    private void loadSponsors() {
        // Ignores calls while a request is running, so the same page is never requested twice at
        // once.
        if (loadingPage)
            return;
        loadingPage = true;
        // Only the first page shows the loading indicator.
        if (page == 1)
            showLoadingWithText(getString(R.string.loading), true);
        ServerApi.getSponsors(page, "sponsor", new RequestManager.RequestCallback<RspSponsors>() {

            @Override
            public void onError2(RequestError error) {
                loadingPage = false;
                dismissLoading();
                if (error != null) {
                    // Any error with a non-empty message is shown as a toast, whatever its code.
                    if (!TextUtils.isEmpty(error.getMsg()))
                        ToastUtils.showText(PayerListActivity.this, error.getMsg());
                }
            }

            @Override
            public void onSuccess(RspSponsors response) {
                loadingPage = false;
                page++;
                // Example: with total_pages 2, the second success raises page to 3, so later
                // scrolls only show the toast.
                if (page > response.total_pages)
                    lastPageReached = true;
                // A null or empty page adds nothing but still counts toward page.
                if (response.sponsors != null && response.sponsors.size() > 0)
                    sponsorAdapter.addAll(response.sponsors);
                dismissLoading();
            }
        });
    }

    /**
     * Start this activity
     *
     * @param context
     */
    public static void start(Context context) {
        if (context == null) return;
        context.startActivity(new Intent(context, PayerListActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payer_list);
        MyTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setOnMyTitleBarListener(new MyTitleBar.TitleBarListener() {
            @Override
            public void onBackClick() {
                PayerListActivity.this.finish();
            }

            @Override
            public void onRightClick(View rightView) {
            }
        });
        goodsGrid = findViewById(R.id.goodsList);
        ScrollLoadListener listener = new ScrollLoadListener(loadMoreCallback);
        goodsGrid.setOnScrollListener(listener);
        // The adapter starts with an empty list and grows through addAll as pages arrive.
        sponsorAdapter = new SponsorAdapter(this, new ArrayList<>());
        goodsGrid.setAdapter(sponsorAdapter);
        // Requests page 1, which shows the loading indicator.
        loadSponsors();
    }


    /**
     * Loads the next page until the last one has been received; after that it only shows a toast.
     */
    LoadMoreCallback loadMoreCallback = new LoadMoreCallback() {
        @Override
        public void execute() {
            if (!lastPageReached)
                loadSponsors();
            else
                ToastUtils.showTextWithDuration(PayerListActivity.this, getString(R.string.all_data_has_been_loaded), Toast.LENGTH_SHORT);
        }
    };

    /**
     * Calls the load callback when scrolling stops with the last cell visible. The stored position
     * and y are reset to 0 after every idle event, so a load runs whenever the last visible
     * position and the last child's screen y are both non-zero. A grid showing only position 0
     * never loads more.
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

                    // The last child view is the last visible cell, because the grid only keeps
                    // child views for the cells on screen.
                    View lastVisibleItemView = view.getChildAt(view.getChildCount() - 1);
                    int[] location = new int[2];
                    lastVisibleItemView.getLocationOnScreen(location);
                    int y = location[1];
                    // Both the position and the on-screen y must differ from the stored values
                    // before a load starts.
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

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    interface LoadMoreCallback {
        void execute();
    }

    /**
     * Both lifecycle overrides only call through to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
