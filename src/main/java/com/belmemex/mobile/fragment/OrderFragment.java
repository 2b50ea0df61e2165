/*
 * Paged list of orders. setupViews attaches an OrderAdapter and a bottom-scroll listener, then
 * requests page 1 from ServerApi.getOrders. Each successful reply appends to orders, passes the
 * whole list to the adapter and advances page; allLoaded is set once page passes total_pages. When
 * scrolling stops with the last row visible, the listener calls loadMoreAction, which either loads
 * the next page or shows a toast that everything is loaded. loadingPage keeps at most one request
 * in flight.
 */
package com.belmemex.mobile.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.adapter.OrderAdapter;
import com.brivotra.shadowsocks.entity.OrderInfo;
import com.brivotra.shadowsocks.entity.RspOrderList;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressLint("NonConstantResourceId")
public class OrderFragment extends BaseFragment {

    @BindView(R.id.list)
    ListView lvOrder;
    @BindView(R.id.tv_no_order)
    TextView tvNoOrder;
    private OrderAdapter adapter;
    /**
     * The next page to request, starting at 1. Only an "ok" reply advances it, so a failed page is
     * requested again on the next load.
     */
    private int page = 1;
    private boolean allLoaded = false;
    /**
     * Set before each request and cleared in both callbacks. While it is set, loadOrders returns
     * at once, so repeated bottom hits don't send duplicate page requests.
     */
    private boolean loadingPage = false;

    /**
     * Accumulates every loaded page; it is cleared only when a page-1 reply arrives.
     */
    private List<OrderInfo> orders = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_order;
    }

    public static OrderFragment newInstance() {
        final Bundle args = new Bundle();
        OrderFragment fragment = new OrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        adapter = new OrderAdapter(getActivity());
        lvOrder.setAdapter(adapter);
        // loadMoreAction is a field initialized during construction, so it is already non-null
        // here.
        OnBottomScrollListener scrollListener = new OnBottomScrollListener(loadMoreAction);
        lvOrder.setOnScrollListener(scrollListener);
        loadOrders();
    }

    LoadMoreAction loadMoreAction = () -> {
        if (!allLoaded) {
            loadOrders();
        }else {
            // requireNonNull throws if the fragment is detached when this toast fires.
            ToastUtils.showTextWithDuration(Objects.requireNonNull(getActivity()), getString(R.string.all_data_has_been_loaded),
                    0);
        }
    };

    private void loadOrders() {
        if (loadingPage) return;
        loadingPage = true;
        // Only the first page shows the loading dialog; later pages load without it, at the list
        // bottom.
        if (page == 1) {
            showLoadingDialog(getString(R.string.loading), true);
        }
        ServerApi.getOrders(new RequestManager.RequestCallback<RspOrderList>() {
            @Override
            public void onError2(RequestError error) {
                loadingPage = false;
                hideLoading();
                // No toast is shown for error code -1, for an empty message, or when detached.
                // page is unchanged, so the next bottom hit retries the same page.
                if (error != null && error.getCode()
                        != -1 && !TextUtils.isEmpty(error.getMsg()) && getActivity() != null)
                    ToastUtils.showText(getActivity(), error.getMsg());
            }

            @Override
            public void onSuccess(RspOrderList response) {
                // A reply without status "ok" changes nothing, but still clears loadingPage and
                // hides the dialog.
                if (response != null && "ok".equals(response.status)) {
                    if (page == 1) {
                        // These fields are null if the reply arrives after onDestroy has unbound
                        // them.
                        if (tvNoOrder != null && lvOrder != null) {
                            if (CollectionUtils.isEmpty(response.orders)) {
                                tvNoOrder.setVisibility(View.VISIBLE);
                                lvOrder.setVisibility(View.GONE);
                            } else {
                                tvNoOrder.setVisibility(View.GONE);
                                lvOrder.setVisibility(View.VISIBLE);
                            }
                        }
                        orders.clear();
                    }
                    if (response.orders != null) orders.addAll(response.orders);
                    adapter.setOrders(orders);
                    page++;
                    // Example: with total_pages 3, page becomes 4 after page 3 succeeds, and 4 > 3
                    // sets allLoaded. With total_pages 0 or 1, allLoaded is set after the first
                    // reply.
                    if (page > response.total_pages) {
                        allLoaded = true;
                    }
                }
                loadingPage = false;
                hideLoading();
            }
        }, page);
    }

    /**
     * Calls loadMoreAction when the list comes to rest with the adapter's last row visible.
     */
    static class OnBottomScrollListener implements AbsListView.OnScrollListener {

        private int lastPosition = 0;
        private int lastTop = 0;
        private LoadMoreAction loadMoreAction;

        public OnBottomScrollListener(final LoadMoreAction loadMoreAction) {
            this.loadMoreAction = loadMoreAction;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    View v = view.getChildAt(view.getChildCount() - 1);
                    int[] location = new int[2];
                    // Screen y of the last visible row, compared with the value stored at the
                    // previous trigger.
                    v.getLocationOnScreen(location);
                    int y = location[1];
                    if (view.getLastVisiblePosition() != lastPosition && lastTop != y) {
                        //第一次拖动到底部
                        lastPosition = view.getLastVisiblePosition();
                        lastTop = y;
                        loadMoreAction.execute();
                    }
                }
                lastPosition = 0;
                lastTop = 0;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    }

    /**
     * The action the scroll listener runs on reaching the bottom; the fragment supplies it as
     * loadMoreAction.
     */
    interface LoadMoreAction {
        void execute();
    }
}
