/*
 * Menu screen: the title bar's right action and each bound MoreItemView open another screen, a
 * store listing or the share flow. BaseFragment.onViewCreated binds the views, so setupListeners
 * must run after super to find the fields set. The screen targets use getActivity(), which is null
 * once the fragment is detached.
 */
package com.belmemex.mobile.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.belmemex.mobile.R;
import com.belmemex.mobile.activity.AboutActivity;
import com.belmemex.mobile.activity.FeedbackActivity;
import com.belmemex.mobile.activity.MessageListActivity;
import com.belmemex.mobile.activity.OrderListActivity;
import com.belmemex.mobile.activity.SettingActivity;
import com.belmemex.mobile.common.LocaleUtils;
import com.belmemex.mobile.widget.MoreItemView;
import com.belmemex.mobile.widget.MyTitleBar;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.utils.AppStoreUtils;

@SuppressLint("NonConstantResourceId")
public class MoreFragment extends BaseFragment{

    @BindView(R.id.title_bar)
    MyTitleBar titleBar;
    @BindView(R.id.rl_msg)
    MoreItemView rlMsg;

    @BindView(R.id.rl_customer)
    MoreItemView rlCustomer;
    @BindView(R.id.rl_history_order)
    MoreItemView rlHistoryOrder;
    @BindView(R.id.rl_comment)
    MoreItemView rlComment;
    @BindView(R.id.rl_share)
    MoreItemView rlShare;
    @BindView(R.id.rl_about)
    MoreItemView rlAbout;

    /**
     * The arguments are an empty Bundle; the fragment reads nothing from them.
     */
    public static MoreFragment newInstance() {
        final Bundle args = new Bundle();
        MoreFragment fragment = new MoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_more;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow super.onViewCreated, which binds the fields these listeners are attached to.
        setupListeners();
    }

    private void setupListeners() {
        titleBar.setOnMyTitleBarListener(new MyTitleBar.TitleBarListener() {
            @Override
            public void onRightClick(View view) {
                SettingActivity.start(getActivity());
            }

            // The left action does nothing.
            @Override
            public void onLeftClick() {

            }
        });

        rlMsg.setOnCommonItemrListener(() -> MessageListActivity.start(getActivity()));

        rlCustomer.setOnCommonItemrListener(() -> FeedbackActivity.start(getActivity()));

        rlHistoryOrder.setOnCommonItemrListener(() -> OrderListActivity.start(getActivity()));

        rlComment.setOnCommonItemrListener(() -> {
            // The literal-first equals also handles a null channelName, which falls into the else
            // branch. Both branches pass the app's own package name and differ only in the store
            // package they open.
            if ("google".equals(BaseApp.channelName)) {
                AppStoreUtils.openMarket(getActivity(),
                        BaseApp.getAppContext2().getPackageName(),
                        "com.android.vending");
            } else {
                AppStoreUtils.openMarket(getActivity(),
                        BaseApp.getAppContext2().getPackageName(),
                        "com.huawei.appmarket");
            }
        });

        rlShare.setOnCommonItemrListener(() -> {
            // Sharing uses getContext() as its context, while the other items use getActivity().
            LocaleUtils.shareApp(getContext());
        });

        // Opens the about screen with the host activity.
        rlAbout.setOnCommonItemrListener(() -> AboutActivity.start(getActivity()));
    }
}
