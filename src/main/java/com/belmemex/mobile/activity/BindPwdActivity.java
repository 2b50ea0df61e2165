/*
 * Takes a new password twice and checks that both entries pass their own validation and match. It
 * then sends the password with ServerApi.setPassword behind a non-cancelable loading dialog. On
 * success it marks the cached account info as having a password, so readers of that cache see the
 * change without a refetch, and finishes with RESULT_OK. On failure it only shows the server's
 * message.
 */
package com.belmemex.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.user.UserInputPsw;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;

/**
 * Sets a first password for an account that has none (after an SMS login).
 */
public class BindPwdActivity extends BaseForNormalActivity {

    private UserInputPsw inputPsw;
    private UserInputPsw inputPswAgain;

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, BindPwdActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_pwd);
        ForgetActivity.initTitleBar(this);
        inputPsw = findViewById(R.id.input_psw);
        inputPswAgain = findViewById(R.id.input_psw_again);
        inputPswAgain.setHint(getString(R.string.input_new_pwd_again));
        findViewById(R.id.btn_confirm).setOnClickListener(v -> setPassword());
    }

    private void setPassword() {
        // Both fields are validated before they are compared, so the mismatch toast appears only
        // when each entry is acceptable on its own.
        if (!inputPsw.isPasswordValid() || !inputPswAgain.isPasswordValid()) {
            return;
        }
        // No trimming happens here, so any difference in what getText returns, including case or
        // spaces, counts as a mismatch.
        if (!inputPsw.getText().equals(inputPswAgain.getText())) {
            ToastUtils.showAppText(getString(R.string.pwd_match_tips));
            return;
        }
        showLoadingWithResId(R.string.pending, false);
        ServerApi.setPassword(inputPsw.getText(), new RequestManager.RequestCallback<RspBase>() {
            @Override
            public void onError2(RequestError error) {
                dismissLoading();
                if (error != null && !TextUtils.isEmpty(error.getMsg())) {
                    ToastUtils.showAppText(error.getMsg());
                }
            }

            @Override
            public void onSuccess(RspBase rspBase) {
                dismissLoading();
                // With no cached account info there is nothing to update; the flag is set only on
                // an existing entry, which is then written back with setCache.
                RspMisInfo misInfo = RspBase.getCache(RspMisInfo.class);
                if (misInfo != null) {
                    misInfo.setPassword_setup(true);
                    misInfo.setCache();
                }
                ToastUtils.showAppText(getString(R.string.set_pwd_success));
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
