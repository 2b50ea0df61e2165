/*
 * Registers an account in two steps. The register button checks phone, password and agreement,
 * then requests an SMS code. On success the phone form is hidden and the SMS-code form is shown.
 * The verify button checks the inputs again, plus that the code is filled, and submits them. On
 * success a result intent carries the country code, phone and password back to the caller, which
 * started this screen with request code 1000. The login links either open LoginActivity or post a
 * LoginViewEvent, and each closes this screen without setting a result.
 */
package com.belmemex.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.data.LoginViewEvent;
import com.belmemex.mobile.widget.user.UserAgreement;
import com.belmemex.mobile.widget.user.UserInputPsw;
import com.belmemex.mobile.widget.user.UserPhoneInput;
import com.belmemex.mobile.widget.user.UserSmsCodeInput;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.entity.ReqSetup;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.event.SmsCodeFailedEvent;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;

import org.greenrobot.eventbus.EventBus;

public class RegisterActivity extends BaseForNormalActivity {
    @BindView(R.id.input_phone)
    UserPhoneInput inputPhone;
    @BindView(R.id.input_psw)
    UserInputPsw inputPwd;
    @BindView(R.id.btn_register)
    Button btnRegister;
    @BindView(R.id.tv_to_login)
    TextView tvToLogin;
    @BindView(R.id.ll_register_phone)
    LinearLayout llRegisterPhone;
    @BindView(R.id.tv_sms_tips)
    TextView tvSmsTips;
    @BindView(R.id.input_sms)
    UserSmsCodeInput inputSms;
    @BindView(R.id.tv_sms_valid)
    TextView tvSmsValid;
    @BindView(R.id.ll_sms_valid)
    LinearLayout llSmsValid;
    @BindView(R.id.userAgreement)
    UserAgreement userAgreement;

    /**
     * Bound to the verify button on the SMS-code form.
     */
    @OnClick(R.id.tv_sms_valid)
    public void onSmsValid() {
        verifyAndRegister();
    }

    /**
     * 提交注册信息到服务器
     */
    private void submitRegistration(String cc, String countryCode, String password, String code) {

        // The loading dialog is not cancelable, and both callbacks dismiss it. verifyAndRegister
        // passes the phone number in the parameter named countryCode, and it is returned under the
        // key "username".
        showLoadingWithResId(R.string.pending, false);
        ServerApi.initEmail(new ReqSetup(cc, countryCode, password, code), new RequestManager.RequestCallback<RspBase>() {
            @Override
            public void onError2(RequestError error) {
                // On error the screen stays open with the SMS form visible, so the user can retry.
                dismissLoading();
                if (error != null && !TextUtils.isEmpty(error.getMsg())) {
                    ToastUtils.showText(RegisterActivity.this, error.getMsg());
                }
            }

            @Override
            public void onSuccess(RspBase rspBase) {
                dismissLoading();
                // 返回登录界面，并将用户名和密码带回
                Intent data = new Intent();
                // The caller receives RESULT_OK with these extras under the keys cc, username and
                // password.
                data.putExtra("cc", cc);
                data.putExtra("username", countryCode);
                data.putExtra("password", password);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * 校验输入的注册信息
     */
    private void verifyAndRegister() {
        // Any invalid field returns early, with no message from this method.
        if (!inputPhone.isPhoneValid() || !inputPwd.isPasswordValid() || !inputSms.isSmsCodeFilled()) {
            return;
        }
        showLoading();
        submitRegistration(inputPhone.getCc(), inputPhone.getPhone(), inputPwd.getText(), inputSms.getSms());
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
    }

    @OnClick(R.id.btn_register)
    public void onTvRegisterClicked() {
        // Same phone and password checks as verifyAndRegister. The SMS code is not checked yet
        // because it has not been requested.
        if (!inputPhone.isPhoneValid() || !inputPwd.isPasswordValid()) {
            return;
        }
        // A null agreement view skips the check. When the view is present and unticked, a toast is
        // shown and no code is requested.
        if (userAgreement != null) {
            if (!userAgreement.isAgreed()) {
                ToastUtils.showAppText(BaseApp.getAppContext2().getString(R.string.user_agree));
                return;
            }
        }
        showLoading();
        // The action is set on the SMS widget before the request is made.
        inputSms.setAction("register");
        inputSms.requestSmsCode(inputPhone.getCc(), inputPhone.getPhone(), new RequestManager.RequestCallback<RspBase>() {
            @Override
            public void onError2(RequestError error) {
                // On failure an SmsCodeFailedEvent is posted; the phone form stays visible.
                EventBus.getDefault().post(new SmsCodeFailedEvent());
                dismissLoading();
            }

            @Override
            public void onSuccess(RspBase rspBase) {
                dismissLoading();
                // Swaps the phone form for the SMS form. The phone and password widgets keep their
                // values, and verifyAndRegister reads them again.
                llRegisterPhone.setVisibility(View.GONE);
                llSmsValid.setVisibility(View.VISIBLE);
            }
        });
    }

    @OnClick(R.id.tv_to_login)
    public void onTvToLoginClicked() {
        // Opens login and closes this screen, so no result reaches the caller.
        LoginActivity.start(this);
        finish();
    }

    @OnClick(R.id.ll_sms_login)
    public void onSmsLogin() {
        // The event is posted before finish, and no result is set.
        EventBus.getDefault().post(new LoginViewEvent(3));
        finish();
    }


    @OnClick(R.id.ll_email_login)
    public void onEmailLogin() {
        EventBus.getDefault().post(new LoginViewEvent(2));
        finish();
    }

    /**
     * Started for result with request code 1000, which the caller matches to read the registration
     * extras.
     */
    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivityForResult(intent, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // bind runs after setContentView, because the binding looks views up from the window's
        // decor view.
        ButterKnife.bind(this);
        initViews();
    }
}
