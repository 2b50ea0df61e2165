/*
 * Dialog inviting the user to bind a phone number. Its text is a resource prompt followed directly
 * by the promotional message from RspAppInfo, and its confirm button opens BindPhoneActivity and
 * closes the dialog. Views are bound by ButterKnife in onCreate after the content view is set.
 * setupContent must come after binding because it writes into those fields.
 */
package com.belmemex.mobile.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmemex.mobile.R;
import com.belmemex.mobile.activity.BindPhoneActivity;
import com.brivotra.shadowsocks.entity.RspAppInfo;

public class BindPhoneDialog extends Dialog {
    @BindView(R.id.tv_bind_phone)
    TextView tvBindPhone;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    public BindPhoneDialog(@NonNull Context context) {
        super(context, R.style.privacy_dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_bind_phone);
        ButterKnife.bind(this);
        setupContent();
    }

    @SuppressLint("SetTextI18n")
    private void setupContent() {
        // The two strings are joined with no separator, so any spacing must come from the strings
        // themselves; SetTextI18n is suppressed for this concatenation.
        tvBindPhone.setText(getContext().getResources().getString(R.string.binding_phone_tips)
                + RspAppInfo.getMessageInfo().mobile_binding_promote_msg);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the activity from the dialog's context, then dismisses.
                BindPhoneActivity.start(getContext());
                dismiss();
            }
        });
    }
}
