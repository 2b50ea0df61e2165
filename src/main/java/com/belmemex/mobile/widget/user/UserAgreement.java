package com.belmemex.mobile.widget.user;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.iwgang.simplifyspan.c.c_2;
import cn.iwgang.simplifyspan.customspan.a_2;
import cn.iwgang.simplifyspan.d.b_2;
import cn.iwgang.simplifyspan.d.f;

import com.tordevio.core.util.DeviceUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.activity.AppWebActivity;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.connection.ServerUrlManager;

/**
 * 「同意xxx+服务协议」
 */
public class UserAgreement extends FrameLayout {
    private TextView tvAgreement;
    private CheckBox cbCheck;

    public interface AgreementListener {
        void onAgreementChanged(boolean agreeAgreement);
    }

    public AgreementListener listener;

    public UserAgreement(Context context) {
        this(context, null);
    }

    public UserAgreement(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public UserAgreement(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(final Context context, AttributeSet attrs) {
        UserAgreement.inflate(context, R.layout.view_user_agreement, this);

        tvAgreement = findViewById(R.id.tv_agreement);
        cbCheck = findViewById(R.id.cb_check);

        c_2 serviceClick = new c_2() {
            @Override
            public void a(TextView textView, a_2 clickableSpan) {
                if (AppConfigManager.getInstance().isAlternateSite()) {
                    AppWebActivity.start(getContext(), "https://www.product-site.example/terms.html");
                } else {
                    AppWebActivity.start(getContext(), "https://www.product-site.example/terms.html");
                }
            }
        };
        b_2 serviceSpan = new b_2(tvAgreement, serviceClick);

        c_2 privacyClick = new c_2() {
            @Override
            public void a(TextView textView, a_2 clickableSpan) {
                AppWebActivity.start(getContext(), ServerUrlManager.getPrivacyUrl());
            }
        };
        b_2 privacySpan = new b_2(tvAgreement, privacyClick);

        tvAgreement.setText(new cn.iwgang.simplifyspan.b_2()
                .b(new f(
                        "huawei".equals(DeviceUtils.getChannel()) ? getContext().getResources().getString(R.string.click_agree) :
                                getContext().getResources().getString(R.string.login_agree)).t(Color.parseColor("#777777")))
                .b(new f(getContext().getResources().getString(R.string.user_service_deal)).t(Color.parseColor("#CEEBE3")).p(serviceSpan))
                .b(new f(getContext().getResources().getString(R.string.user_agreement_symbol)).t(Color.parseColor("#CEEBE3")))
                .b(new f(getContext().getResources().getString(R.string.user_privacy_deal)).t(Color.parseColor("#CEEBE3")).p(privacySpan))
                .b(new f(getContext().getResources().getString(R.string.user_agreement_desc)).t(Color.parseColor("#777777")))
                .h());

        if ("oppo".equals(DeviceUtils.getChannel()) || "huawei".equals(DeviceUtils.getChannel())) {
            cbCheck.setVisibility(VISIBLE);
        }

        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (listener != null)
                    listener.onAgreementChanged(isAgreed());
            }
        });
    }

    public boolean isAgreed() {
        return cbCheck.isChecked() || (!"huawei".equals(DeviceUtils.getChannel()) && !"oppo".equals(DeviceUtils.getChannel()));
    }

    public void setOnUserAgreementListener(AgreementListener checkedListener) {
        listener = checkedListener;
    }
}
