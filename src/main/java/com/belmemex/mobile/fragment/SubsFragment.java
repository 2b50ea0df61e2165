/*
 * Shows the subscription list from a single request. setupViews attaches a SubsAdapter and calls
 * loadSubs, which shows the loading dialog and queries ServerApi.getSubList. An "ok" reply
 * switches between the empty-state text and the list, copies the entries into subs and passes that
 * list to the adapter. The dialog is hidden after every reply and every error. There is no paging.
 */
package com.belmemex.mobile.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.adapter.SubsAdapter;
import com.brivotra.shadowsocks.entity.RspSubsList;
import com.brivotra.shadowsocks.entity.SubsInfo;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressLint("NonConstantResourceId")
public class SubsFragment extends BaseFragment {

    /**
     * Bound to R.id.list, the same id OrderFragment uses for its list.
     */
    @BindView(R.id.list)
    ListView lvOrder;
    @BindView(R.id.tv_no_order)
    TextView tvNoOrder;
    private SubsAdapter adapter;
    /**
     * The same list instance is passed to the adapter on every reply.
     */
    private List<SubsInfo> subs = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_subs;
    }

    public static SubsFragment newInstance() {
        final Bundle args = new Bundle();
        SubsFragment fragment = new SubsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        adapter = new SubsAdapter(getActivity());
        lvOrder.setAdapter(adapter);
        loadSubs();
    }

    private void loadSubs() {
        showLoadingDialog(getString(R.string.loading), true);
        ServerApi.getSubList(new RequestManager.RequestCallback<RspSubsList>() {
            @Override
            public void onError2(RequestError error) {
                // The error path only hides the dialog. A toast appears only when the code is not
                // -1, the message is non-empty and an activity is attached.
                hideLoading();
                if (error != null && error.getCode()
                        != -1 && !TextUtils.isEmpty(error.getMsg()) && getActivity() != null)
                    ToastUtils.showText(Objects.requireNonNull(getActivity()), error.getMsg());
            }

            @Override
            public void onSuccess(RspSubsList response) {
                // A reply with any other status leaves the views as they were.
                if (response != null && "ok".equals(response.status)) {

                    // An empty or null list shows tv_no_order and hides the list; subs is cleared
                    // only when entries arrived.
                    if (CollectionUtils.isEmpty(response.list)) {
                        tvNoOrder.setVisibility(View.VISIBLE);
                        lvOrder.setVisibility(View.GONE);
                    } else {
                        subs.clear();
                        tvNoOrder.setVisibility(View.GONE);
                        lvOrder.setVisibility(View.VISIBLE);
                    }
                    // response.list may be null here; CollectionUtils.isEmpty is only used
                    // for visibility.
                    if (response.list != null) {
                        subs.addAll(response.list);
                    }
                    adapter.setSubs(subs);

                }
                // Reached for every reply, including null and non-"ok" ones.
                hideLoading();
            }
        });
    }
}
