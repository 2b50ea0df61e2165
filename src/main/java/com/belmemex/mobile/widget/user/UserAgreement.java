/*
 * Builds the agreement line under a login form: a styled sentence whose service-terms and privacy
 * parts open in-app web pages, plus a checkbox made visible for two channels. isAgreed() combines
 * the checkbox with the channel, so other channels count as agreed without a tick. Checkbox
 * changes are pushed to an optional AgreementListener with that combined value.
 */
package com.belmemex.mobile.widget.user;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.other.OnClickableSpanListener;
import cn.iwgang.simplifyspan.customspan.CustomClickableSpan;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import com.tordevio.core.util.DeviceUtils;
import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.ui.activity.AppWebActivity;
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

    /**
     * Public, and also set through setOnUserAgreementListener. While it is null, checkbox changes
     * are not reported.
     */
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
        // Inflates into this view itself, so tv_agreement and cb_check can be found among its
        // children right afterwards.
        UserAgreement.inflate(context, R.layout.view_user_agreement, this);

        tvAgreement = findViewById(R.id.tv_agreement);
        cbCheck = findViewById(R.id.cb_check);

        // Opens the terms page in AppWebActivity using this view's context, not the TextView
        // passed to the listener.
        OnClickableSpanListener serviceClick = new OnClickableSpanListener() {
            @Override
            public void onClick(TextView textView, CustomClickableSpan clickableSpan) {
                if (AppConfigManager.getInstance().isGoogleChannel()) {
                    AppWebActivity.start(getContext(), "https://www.product-site.example/terms.html");
                } else {
                    AppWebActivity.start(getContext(), "https://www.product-site.example/terms.html");
                }
            }
        };
        SpecialClickableUnit serviceSpan = new SpecialClickableUnit(tvAgreement, serviceClick);

        OnClickableSpanListener privacyClick = new OnClickableSpanListener() {
            @Override
            public void onClick(TextView textView, CustomClickableSpan clickableSpan) {
                // The privacy address is fetched on each click, so it follows whatever
                // ServerUrlManager returns at that moment.
                AppWebActivity.start(getContext(), ServerUrlManager.getPrivacyUrl());
            }
        };
        SpecialClickableUnit privacySpan = new SpecialClickableUnit(tvAgreement, privacyClick);

        // Joins five pieces in order: a lead-in (click_agree for one channel, login_agree
        // otherwise), the clickable service terms, a separator symbol, the clickable privacy
        // policy and a closing description. The lead-in and closing share one color, and the three
        // middle pieces share another.
        tvAgreement.setText(new SimplifySpanBuild()
                .append(new SpecialTextUnit(
                        "huawei".equals(DeviceUtils.getChannel()) ? getContext().getResources().getString(R.string.click_agree) :
                                getContext().getResources().getString(R.string.login_agree)).setTextColor(Color.parseColor("#777777")))
                .append(new SpecialTextUnit(getContext().getResources().getString(R.string.user_service_deal)).setTextColor(Color.parseColor("#CEEBE3")).setClickableUnit(serviceSpan))
                .append(new SpecialTextUnit(getContext().getResources().getString(R.string.user_agreement_symbol)).setTextColor(Color.parseColor("#CEEBE3")))
                .append(new SpecialTextUnit(getContext().getResources().getString(R.string.user_privacy_deal)).setTextColor(Color.parseColor("#CEEBE3")).setClickableUnit(privacySpan))
                .append(new SpecialTextUnit(getContext().getResources().getString(R.string.user_agreement_desc)).setTextColor(Color.parseColor("#777777")))
                .build());

        // Made visible only for the two listed channels; elsewhere the checkbox keeps whatever
        // visibility the layout gives it.
        if ("oppo".equals(DeviceUtils.getChannel()) || "huawei".equals(DeviceUtils.getChannel())) {
            cbCheck.setVisibility(VISIBLE);
        }

        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Reports isAgreed() rather than the raw flag b, so the listener sees the same
                // rule the form uses.
                if (listener != null)
                    listener.onAgreementChanged(isAgreed());
            }
        });
    }

    public boolean isAgreed() {
        // For example, on a channel outside the two listed this returns true even when unchecked;
        // on either listed channel it is true only once the box is ticked.
        return cbCheck.isChecked() || (!"huawei".equals(DeviceUtils.getChannel()) && !"oppo".equals(DeviceUtils.getChannel()));
    }

    public void setOnUserAgreementListener(AgreementListener checkedListener) {
        listener = checkedListener;
    }
}
