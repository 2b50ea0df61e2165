/*
 * Hosts the phone, email and SMS login widgets together with a user-agreement box, binding them
 * with ButterKnife in onCreate. On create, and again each time a CaptchaUrlEvent arrives on the
 * main thread, it fetches the verification config from ServerApi and stores it in
 * AppConfigManager. The agreement state is pushed into all three login widgets at start and on
 * each change of the box. Account details returned with RESULT_OK by another activity are filled
 * into the phone login form.
 */
package com.belmemex.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.MyTitleBar;
import com.belmemex.mobile.widget.user.UserAgreement;
import com.belmemex.mobile.widget.user.UserEmailLogin;
import com.belmemex.mobile.widget.user.UserPhoneLogin;
import com.belmemex.mobile.widget.user.UserSmsLogin;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.entity.VerifyConfigModel;
import com.brivotra.shadowsocks.event.CaptchaUrlEvent;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("NonConstantResourceId")
public class LoginActivity extends BaseForNormalActivity {
    /**
     * Extra key under which startWithTarget stores its target string; nothing in this class reads
     * it back.
     */
    public static final String LOGIN_SUCCESS_TO_KEY = "login_success_to";

    @BindView(R.id.phone_login)
    UserPhoneLogin phoneLogin;

    @BindView(R.id.email_login)
    UserEmailLogin emailLogin;

    @BindView(R.id.sms_login)
    UserSmsLogin smsLogin;

    @BindView(R.id.title_bar)
    MyTitleBar titleBar;

    @BindView(R.id.userAgreement)
    UserAgreement userAgreement;

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent starter = new Intent(context, LoginActivity.class);
        context.startActivity(starter);
    }

    /**
     * Same as start, but adds the target string under LOGIN_SUCCESS_TO_KEY; a null context is
     * ignored.
     */
    public static void startWithTarget(Context act, String startWithTarget) {
        if (act == null) {
            return;
        }

        Intent starter = new Intent(act, LoginActivity.class);
        starter.putExtra(LOGIN_SUCCESS_TO_KEY, startWithTarget);
        act.startActivity(starter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getCaptchaUrlEvent(CaptchaUrlEvent event) {
        loadVerifyConfig();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK is handled, whatever the requestCode. The phone form is filled only when
        // both username and password are non-empty; cc is passed as-is and may be null.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = data;
            if (intent != null) {
                String cc = intent.getStringExtra("cc");
                String phoneNumber = intent.getStringExtra("username");
                String password = intent.getStringExtra("password");
                if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(password)) {
                    phoneLogin.fillAccount(cc, phoneNumber, password);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must come before any use of the annotated fields below.
        ButterKnife.bind(this);

        loadVerifyConfig();

        titleBar.setOnMyTitleBarListener(new MyTitleBar.TitleBarListener() {
            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onBackClick() {
                finish();
            }
        });

        // The listener ignores its isChecked argument, reads isAgreed() again and pushes the value
        // to all three widgets.
        userAgreement.setOnUserAgreementListener(isChecked -> {
            phoneLogin.setAgreeUserDeal(userAgreement.isAgreed());
            emailLogin.setAgreeUserDeal(userAgreement.isAgreed());
            smsLogin.setAgreeUserDeal(userAgreement.isAgreed());
        });

        // Pushes the starting agreement state so the widgets match the box before it is ever
        // changed.
        phoneLogin.setAgreeUserDeal(userAgreement.isAgreed());
        emailLogin.setAgreeUserDeal(userAgreement.isAgreed());
        smsLogin.setAgreeUserDeal(userAgreement.isAgreed());
    }


    private void loadVerifyConfig() {
        RequestManager.RequestCallback<VerifyConfigModel> callback =
                new RequestManager.RequestCallback<VerifyConfigModel>() {
                    @Override
                    public void onSuccess(VerifyConfigModel data) {
                        // A null response, or one whose data is null, clears the stored config
                        // instead of keeping the previous one.
                        if (data == null || data.data == null) {
                            AppConfigManager.getInstance().setVerifyConfig(null);
                        } else {
                            AppConfigManager.getInstance().setVerifyConfig(data);
                        }
                    }

                    @Override
                    public void onError2(RequestError error) {
                        if (error != null) {
                            // Any non-null error shows a toast with its message; unlike the line
                            // screen, no code is treated as silent.
                            ToastUtils.showAppText(error.getMsg());
                        }
                    }
                };

        ServerApi.getCaptcha(callback);
    }

}
