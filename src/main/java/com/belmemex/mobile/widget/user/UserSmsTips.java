/*
 * Shows an SMS help line that, when tapped, opens the cached customer-service URL in the in-app
 * web screen.
 */
package com.belmemex.mobile.widget.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tordevio.core.log.LogUtils;
import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.ui.activity.AppWebActivity;
import com.brivotra.shadowsocks.entity.RspAppInfo;
import com.brivotra.shadowsocks.entity.RspBase;

public class UserSmsTips extends FrameLayout {

    @BindView(R.id.tv_sms_tips)
    TextView tvSmsTips;

    public UserSmsTips(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserSmsTips(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_user_sms_tips, this);
        ButterKnife.bind(this);
    }


    @OnClick(R.id.tv_sms_tips)
    public void onViewClicked() {
        // If no app info is cached, the tap only logs a warning and nothing opens; with cached
        // info, its customer_service_url is passed on as it is.
        RspAppInfo appInfo = (RspAppInfo) RspBase.getCache(RspAppInfo.class);
        if (appInfo != null) {
            AppWebActivity.start(getContext(), appInfo.customer_service_url);
        } else {
            LogUtils.w("appInfo == null");
        }
    }
}
