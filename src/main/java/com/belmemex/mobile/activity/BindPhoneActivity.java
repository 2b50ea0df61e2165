/*
 * Collects a country code, phone number and SMS code, then sends them with ServerApi.bindPhone
 * while a non-cancelable loading dialog covers the screen. On success it stores the number
 * locally, requests fresh account info and returns RESULT_OK. On error it only shows the server's
 * message. The SMS field is linked to the phone field, so its code requests use that number. Bus
 * events posted elsewhere can open the grace tips dialog or close the screen without a result.
 */
package com.belmemex.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.data.BindGraceEvents;
import com.belmemex.mobile.widget.BindGraceTipsDialog;
import com.belmemex.mobile.widget.user.UserPhoneInput;
import com.belmemex.mobile.widget.user.UserSmsCodeInput;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;
import com.brivotra.shadowsocks.user.BindUserManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Binds a phone number to the account with an SMS code ("binding" action).
 */
public class BindPhoneActivity extends BaseForNormalActivity {

    private UserPhoneInput inputPhone;
    private UserSmsCodeInput inputSms;

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, BindPhoneActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        ForgetActivity.initTitleBar(this);
        inputPhone = findViewById(R.id.input_phone);
        inputSms = findViewById(R.id.input_sms);
        // Both calls run in onCreate before the user can tap anything, so the SMS field knows its
        // action and its phone source from the first request on.
        inputSms.setAction(UserSmsCodeInput.ACTION_BINDING);
        inputSms.setPhone(inputPhone);
        findViewById(R.id.btn_bind).setOnClickListener(v -> bindPhone());
    }

    /**
     * In the real-name grace period the code field asks first whether the user would rather skip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRealnameGrace(BindGraceEvents.RealnameGrace event) {
        new BindGraceTipsDialog(this).show();
    }

    /**
     * "Skip for now" in that dialog: Home connects without the binding, so this screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkipBind(BindGraceEvents.ToLogin event) {
        finish();
    }

    private void bindPhone() {
        // An invalid phone or an empty code returns here without a request or a toast from this
        // method.
        if (!inputPhone.isPhoneValid() || !inputSms.isSmsCodeFilled()) {
            return;
        }
        // The values are captured before the request, so the success branch stores exactly what
        // was sent, even if the fields are edited while it runs.
        final String cc = inputPhone.getCc();
        final String phone = inputPhone.getPhone();
        showLoadingWithResId(R.string.pending, false);
        ServerApi.bindPhone(cc, phone, inputSms.getSms(), new RequestManager.RequestCallback<RspBase>() {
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
                BindUserManager.getInstance().setPhone(phone, cc);
                // Called with a null callback, so this screen neither waits for nor handles that
                // result.
                ServerApi.getMisInfo(null);
                ToastUtils.showAppText(getString(R.string.bind_phone_success));
                // RESULT_OK only reaches a caller that started this screen for a result; start()
                // launches it without asking for one.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
