/*
 * Validates the email field, shows a non-cancelable loading dialog and calls
 * ServerApi.forgetPassword with the address. The shared ForgetActivity.ForgetCallback closes that
 * dialog. It then either opens the reset dialog for a returned token or finishes this screen after
 * a reset mail.
 */
package com.belmemex.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.user.UserInputEmail;
import com.brivotra.shadowsocks.net.ServerApi;

/**
 * Password recovery by email; the answer is handled as in ForgetActivity.
 */
public class EmailFindPwdActivity extends BaseForNormalActivity {

    private UserInputEmail inputEmail;

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, EmailFindPwdActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_find_pwd);
        ForgetActivity.initTitleBar(this);
        inputEmail = findViewById(R.id.input_email);
        findViewById(R.id.btn_confirm).setOnClickListener(v -> findPassword());
    }

    private void findPassword() {
        // An invalid address returns before the loading dialog is shown, so nothing needs
        // dismissing.
        if (!inputEmail.validate()) {
            return;
        }
        showLoadingWithResId(R.string.pending, false);
        ServerApi.forgetPassword(inputEmail.getText(), new ForgetActivity.ForgetCallback(this));
    }
}
