/*
 * Alert-styled dialog about email verification. It shows an address, a confirm button that only
 * closes, and a resend link that calls the ResendListener given to the constructor and then
 * closes. Views are bound in onCreate, so setEmail works only after the dialog has been created.
 */
package com.belmemex.mobile.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmemex.mobile.R;

public class EmailVertifyDialog extends Dialog {
    @BindView(R.id.tv_email)
    TextView tvEmail;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.tv_resend)
    TextView tvResend;

    /**
     * Supplied at construction and called without a null check on every resend tap, so it must be
     * non-null.
     */
    private ResendListener resendListener;

    public interface ResendListener {
        void onResend();
    }

    public EmailVertifyDialog(@NonNull Context context, ResendListener resendListener) {
        super(context, R.style.alert_dialog);
        this.resendListener = resendListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_email_vertify);
        ButterKnife.bind(this);
        // Must follow ButterKnife.bind, because the listeners go onto the bound fields.
        bindClicks();
    }

    @SuppressLint("SetTextI18n")
    private void bindClicks() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing.
                resendListener.onResend();
                dismiss();
            }
        });
    }

    /**
     * A null or empty address is ignored and the layout's text stays. tvEmail is bound only in
     * onCreate, so call this after show().
     */
    public void setEmail(String email){
        if (!TextUtils.isEmpty(email)){
            tvEmail.setText(email);
        }
    }
}
