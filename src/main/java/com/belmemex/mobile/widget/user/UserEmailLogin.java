/*
 * Email-and-password login panel. It shows itself only when a LoginViewEvent carries state 2 and
 * prefills the saved email. It checks the input and the agreement before calling
 * ServerApi.accountLoginMisInfo. On success it resets account state, stores the email, and sends
 * users without the real-name flag to BindPhoneActivity. The SMS and phone links post states 3 and
 * 1 so that other panels take over.
 */
package com.belmemex.mobile.widget.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tordevio.core.util.ToastUtils;
import com.tordevio.core.log.LogUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.activity.BindPhoneActivity;
import com.belmemex.mobile.activity.RegisterActivity;
import com.belmemex.mobile.data.LoginViewEvent;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;
import com.brivotra.shadowsocks.user.BindUserManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 邮箱登录
 */
@SuppressLint("NonConstantResourceId")
public class UserEmailLogin extends BaseLoginView {
    @BindView(R.id.input_email)
    UserInputEmail inputEmail;
    @BindView(R.id.input_psw_email_login)
    UserInputPsw inputPswEmailLogin;
    @BindView(R.id.btn_email_login)
    Button btnEmailLogin;

    public UserEmailLogin(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserEmailLogin(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_user_email_login, this);
        ButterKnife.bind(this);
        fillSavedEmail();
    }

    private void fillSavedEmail() {
        // Read once at construction, so an email saved later does not appear until the view is
        // rebuilt.
        inputEmail.setText(BindUserManager.getInstance().getEmail());
    }

    @Override
    protected void onLoginViewChanged(int newViewState) {
        // Any other state, including 1 and 3, hides this panel.
        if (newViewState == 2) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    @OnClick(R.id.btn_email_login)
    public void onViewClicked() {
        // Each failed check ends the click. The email check shows its own toast, and only a
        // missing agreement is reported here.
        if (inputEmail.validate()) {
            if (inputPswEmailLogin.isPasswordValid()) {
                if (!isAgreeUserDeal()) {
                    ToastUtils.showAppText(BaseApp.getAppContext2().getString(R.string.user_agree));
                    return;
                }


                final String email = inputEmail.getText();
                doLogin(email, inputPswEmailLogin.getText());

            }
        }
    }

    private void doLogin(final String email, String password) {
        // Loading is shown before the request and hidden first thing in both callbacks.
        showLoading();
        ServerApi.accountLoginMisInfo(email, password, new RequestManager.RequestCallback<RspMisInfo>() {
            @Override
            public void onError2(RequestError error) {
                UserEmailLogin.this.hideLoading();
                // A null error or an empty message gives no toast, only the loading dismissal.
                if (error != null && !TextUtils.isEmpty(error.getMsg())) {
                    ToastUtils.showAppText(error.getMsg());
                }
            }

            @Override
            public void onSuccess(RspMisInfo rspInfo) {
                UserEmailLogin.this.hideLoading();

                // logout() runs before the email is stored, so the cache reset comes first and the
                // new email is written after it.
                logout();
                BindUserManager.getInstance().setEmail(email);
                // is_realname false is treated as having no bound phone, so the user is sent to
                // BindPhoneActivity.
                if (!rspInfo.is_realname) {
                    //无手机号
                    ToastUtils.showResToast(R.string.please_bind_phone);

                    LogUtils.w("user not bind phone , jump to bind phone");
                    BindPhoneActivity.start(getContext());
                }

                finishActivity();
            }
        });
    }

    @OnClick(R.id.tv_register)
    public void onRegisterClicked() {
        RegisterActivity.start((Activity) getContext());
    }

    @OnClick(R.id.ll_sms_login)
    public void onLlSmsLoginClicked() {
        // Every attached BaseLoginView sees the event, and this one hides itself, since 3 is not
        // 2.
        EventBus.getDefault().post(new LoginViewEvent(3));
    }

    @OnClick(R.id.ll_phone_login)
    public void onLlMobileLoginClicked() {
        EventBus.getDefault().post(new LoginViewEvent(1));
    }
}
