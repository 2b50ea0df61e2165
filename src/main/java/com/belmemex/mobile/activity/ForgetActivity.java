/*
 * Collects country code, phone and SMS code, then calls ServerApi.forgetPassword behind a
 * non-cancelable loading dialog. ForgetCallback handles the answer and closes that dialog. With a
 * token it opens ResetPwdDialog, whose confirm sends the token and the new password through
 * resetPassword. With a mailing answer it shows a toast and closes the screen. The class also owns
 * initTitleBar, which the other account screens call after setContentView so their title bar's
 * back button finishes them.
 */
package com.belmemex.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.MyTitleBar;
import com.belmemex.mobile.widget.dialog.ResetPwdDialog;
import com.belmemex.mobile.widget.user.UserPhoneInput;
import com.belmemex.mobile.widget.user.UserSmsCodeInput;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspForgetPassword;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;

/**
 * Password recovery by phone: an SMS code proves the number, the server answers with a reset
 * token, and the new password is asked for in ResetPwdDialog.
 */
public class ForgetActivity extends BaseForNormalActivity {

    private UserPhoneInput inputPhone;
    private UserSmsCodeInput inputSms;

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, ForgetActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        initTitleBar(this);
        inputPhone = findViewById(R.id.input_phone);
        inputSms = findViewById(R.id.input_sms);
        // The action tags code requests from this field, and setPhone lets the field read its
        // number from inputPhone.
        inputSms.setAction("forget");
        inputSms.setPhone(inputPhone);
        findViewById(R.id.btn_confirm).setOnClickListener(v -> findPassword());
    }

    private void findPassword() {
        if (!inputPhone.isPhoneValid() || !inputSms.isSmsCodeFilled()) {
            return;
        }
        showLoadingWithResId(R.string.pending, false);
        ServerApi.forgetPassword(inputPhone.getCc(), inputPhone.getPhone(), inputSms.getSms(), new ForgetCallback(this));
    }

    /**
     * Must run after setContentView, because it looks up R.id.title_bar in the current layout;
     * every caller's layout needs a MyTitleBar with that id.
     */
    static void initTitleBar(BaseForNormalActivity activity) {
        MyTitleBar titleBar = activity.findViewById(R.id.title_bar);
        titleBar.setOnMyTitleBarListener(new MyTitleBar.TitleBarListener() {
            @Override
            public void onBackClick() {
                activity.finish();
            }

            @Override
            public void onRightClick(View rightView) {

            }
        });
    }

    /**
     * Answer of forget-password, shared with EmailFindPwdActivity: a reset token opens the new
     * password dialog, a mailing answer means the server sent a reset mail.
     */
    static class ForgetCallback extends RequestManager.RequestCallback<RspForgetPassword> {
        /**
         * Every branch works through this activity: it shows the dialogs and is the one finished.
         */
        final BaseForNormalActivity activity;

        ForgetCallback(BaseForNormalActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onError2(RequestError error) {
            activity.dismissLoading();
            if (error != null && !TextUtils.isEmpty(error.getMsg())) {
                ToastUtils.showAppText(error.getMsg());
            }
        }

        @Override
        public void onSuccess(RspForgetPassword rsp) {
            activity.dismissLoading();
            // A token wins over the mailing flag when both are present. A null answer, or one with
            // neither, only dismisses the loading dialog and leaves the screen open.
            if (rsp != null && rsp.reset_token != null && !TextUtils.isEmpty(rsp.reset_token.token)) {
                // Copied into a final local so the confirm lambda captures just the token string.
                final String token = rsp.reset_token.token;
                ResetPwdDialog dialog = new ResetPwdDialog(activity);
                dialog.setConfirmListener(password -> resetPassword(token, password));
                dialog.show();
            } else if (rsp != null && rsp.mailing) {
                ToastUtils.showAppText(activity.getString(R.string.reset_mail_sent));
                // The activity passed in is finished, so the email screen closes when the callback
                // came from EmailFindPwdActivity, and this one when it came from here.
                activity.finish();
            }
        }

        private void resetPassword(String token, String password) {
            // onSuccess already dismissed the first loading dialog, so this opens a new one for
            // the reset request.
            activity.showLoadingWithResId(R.string.pending, false);
            ServerApi.resetPassword(token, password, new RequestManager.RequestCallback<RspBase>() {
                @Override
                public void onError2(RequestError error) {
                    activity.dismissLoading();
                    if (error != null && !TextUtils.isEmpty(error.getMsg())) {
                        ToastUtils.showAppText(error.getMsg());
                    }
                }

                @Override
                public void onSuccess(RspBase rspBase) {
                    activity.dismissLoading();
                    ToastUtils.showAppText(activity.getString(R.string.reset_pwd_success));
                    activity.finish();
                }
            });
        }
    }
}
