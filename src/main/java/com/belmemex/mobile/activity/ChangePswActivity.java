/*
 * Checks the old password and the new one entered twice, then sends all three in a ReqEditPwd
 * through ServerApi.editPasswordAndLogin while a non-cancelable loading dialog is shown. On
 * success it updates the password stored with a cached login, shows a toast and finishes with
 * RESULT_OK. An error dismisses the dialog and shows the server's message, if it has one. A failed
 * local check stops before any request is made.
 */
package com.belmemex.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.user.UserInputPsw;
import com.brivotra.shadowsocks.entity.ReqEditPwd;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspRegister;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;

/**
 * Changes the password: the old one plus the new one twice.
 */
public class ChangePswActivity extends BaseForNormalActivity {

    private UserInputPsw inputOldPsw;
    private UserInputPsw inputNewPsw;
    private UserInputPsw inputNewPswAgain;

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, ChangePswActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw);
        ForgetActivity.initTitleBar(this);
        inputOldPsw = findViewById(R.id.input_old_psw);
        inputNewPsw = findViewById(R.id.input_new_psw);
        inputNewPswAgain = findViewById(R.id.input_new_psw_again);
        // The three inputs share one widget type, so each one gets its own hint here.
        inputOldPsw.setHint(getString(R.string.input_old_pwd));
        inputNewPsw.setHint(getString(R.string.input_new_pwd));
        inputNewPswAgain.setHint(getString(R.string.input_new_pwd_again));
        findViewById(R.id.btn_confirm).setOnClickListener(v -> changePassword());
    }

    private void changePassword() {
        // All three entries must pass their own validation before the match check; any failure
        // returns silently.
        if (!inputOldPsw.isPasswordValid() || !inputNewPsw.isPasswordValid() || !inputNewPswAgain.isPasswordValid()) {
            return;
        }
        // Read once and reused: it is compared with the repeat field, sent in the request and, on
        // success, written to the login cache.
        final String newPassword = inputNewPsw.getText();
        if (!newPassword.equals(inputNewPswAgain.getText())) {
            ToastUtils.showAppText(getString(R.string.pwd_match_tips));
            return;
        }
        showLoadingWithResId(R.string.pending, false);
        // The repeat entry is sent as well, although the check above has already proved it equals
        // newPassword.
        ReqEditPwd reqEditPwd = new ReqEditPwd(inputOldPsw.getText(), newPassword, inputNewPswAgain.getText());
        ServerApi.editPasswordAndLogin(reqEditPwd, new RequestManager.RequestCallback<RspBase>() {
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
                // The cached login is kept in step, so a later automatic login uses the new
                // password.
                if (RspBase.getCache(RspRegister.class) != null) {
                    RspRegister.setCachePassword(newPassword);
                }
                ToastUtils.showAppText(getString(R.string.change_pwd_success));
                // RESULT_OK only matters to a caller that used startActivityForResult; start()
                // does not.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
