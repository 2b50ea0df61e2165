/*
 * Modal dialog asking the user to bind a phone number, with controls to open the bind screen, open
 * the login screen or just close. ButterKnife injects the views in onCreate, and then the
 * initViews hook lets subclasses restyle the shared layout. The click handlers are public and
 * overridable, so subclasses can change what each control does.
 */
package com.belmemex.mobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belmemex.mobile.R;
import com.belmemex.mobile.activity.BindPhoneActivity;
import com.belmemex.mobile.activity.LoginActivity;

public class BaseBindPhoneTipsDialog extends Dialog {

    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_tips)
    protected TextView tvTips;
    @BindView(R.id.btn_bind)
    protected Button btnBind;
    @BindView(R.id.tv_to_login)
    protected TextView tvToLogin;
    @BindView(R.id.tv_title)
    protected TextView tvTitle;

    public BaseBindPhoneTipsDialog(@NonNull Context context) {
        super(context, R.style.privacy_dialog_style);
    }

    /**
     * setContentView must come before ButterKnife.bind so the views exist, and initViews runs last
     * so subclass overrides see injected fields. Back press and outside taps cannot dismiss the
     * dialog; only its three controls do.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bind_phone_tips);
        ButterKnife.bind(this);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    protected void initViews() {

    }

    @OnClick(R.id.iv_close)
    public void onIvCloseClicked() {
        dismiss();
    }

    @OnClick(R.id.btn_bind)
    public void onBtnBindClicked() {
        // The next screen is started with the dialog's own context before the dialog closes.
        BindPhoneActivity.start(getContext());
        dismiss();
    }

    @OnClick(R.id.tv_to_login)
    public void onTvToLoginClicked() {
        LoginActivity.start(getContext());
        dismiss();
    }
}
