/*
 * Shows the SMS login panel: phone input, code input and login button, visible only when the
 * login-view type is 3. Construction fills the phone field from the saved bound user and links the
 * code input to it, so the send button reads the current number. The login button checks the
 * phone, the code and agreement to the user terms, then calls smsLogin. On success it calls
 * logout, saves the phone, opens password setup when the account has none and finishes the
 * activity. Other links post LoginViewEvent types 1 and 2 or open registration.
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

import org.greenrobot.eventbus.EventBus;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.activity.BindPwdActivity;
import com.belmemex.mobile.activity.RegisterActivity;
import com.belmemex.mobile.data.LoginViewEvent;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;
import com.brivotra.shadowsocks.user.BindUserManager;

@SuppressLint("NonConstantResourceId")
public class UserSmsLogin extends BaseLoginView {
    @BindView(R.id.input_sms_phone)
    UserPhoneInput inputSmsPhone;
    @BindView(R.id.input_sms_phone_code)
    UserSmsCodeInput inputSmsPhoneCode;
    @BindView(R.id.btn_sms_login)
    Button btnSmsLogin;

    private void bindSavedPhone() {
        // Fills the phone field from the bound user, then links the code input so its send button
        // reads this field.
        inputSmsPhone.setPhone(BindUserManager.getInstance().getBindUser().cc, BindUserManager.getInstance().getBindUser().phone);
        inputSmsPhoneCode.setPhone(inputSmsPhone);

    }

    public UserSmsLogin(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserSmsLogin(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_user_sms_login, this);
        ButterKnife.bind(this);
        // This must run after ButterKnife.bind, because the input fields are null until binding
        // assigns them.
        bindSavedPhone();
    }

    @Override
    protected void onLoginViewChanged(int type) {
        // Type 3 is this panel; this class posts types 1 and 2 to switch to the other login views.
        if (type == 3) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }



    @OnClick(R.id.btn_sms_login)
    public void onViewClicked() {
        // The checks short-circuit, so the code check and its toast run only when the phone is
        // valid.
        if (inputSmsPhone.isPhoneValid()
                && inputSmsPhoneCode.isSmsCodeFilled()
        ) {
            if (!isAgreeUserDeal()) {
                ToastUtils.showAppText(BaseApp.getAppContext2().getString(R.string.user_agree));
                return;
            }
            loginWithSmsCode(inputSmsPhone.getCc(), inputSmsPhone.getPhone(), inputSmsPhoneCode.getSms());
        }
    }

    private void loginWithSmsCode(String cc, String phone, String sms) {
        // Each callback branch pairs this with hideLoading.
        showLoading();
        ServerApi.smsLogin(cc, phone, sms,
                new RequestManager.RequestCallback<RspMisInfo>() {
                    @Override
                    public void onError2(RequestError e) {
                        hideLoading();
                        // A null error or empty message shows no toast.
                        if (e != null && !TextUtils.isEmpty(e.getMsg())) {
                            ToastUtils.showAppText(e.getMsg());
                        }
                    }

                    @Override
                    public void onSuccess(RspMisInfo rspBase) {
                        hideLoading();
                        // logout runs before the new phone and country code are saved.
                        logout();
                        //保存手机登录成功相关信息
                        BindUserManager.getInstance().setPhone(phone, cc);
                        // An account without a password is sent on to set one; finishActivity
                        // still runs afterwards.
                        if (!rspBase.password_setup) {
                            ToastUtils.showResToast(R.string.please_bind_pwd);
                            LogUtils.w("phone login success, jump to bind pwd");
                            BindPwdActivity.start(getContext());
                        }
                        finishActivity();
                    }
                });
    }

    @OnClick(R.id.ll_phone_login)
    public void onLlPhoneLoginClicked() {
        // Posts type 1 so listeners switch the login view; onLoginViewChanged hides this panel for
        // any type other than 3.
        EventBus.getDefault().post(new LoginViewEvent(1));

    }
    @OnClick(R.id.tv_register)
    public void onRegisterClicked() {
        // The context must be an Activity, or the cast throws.
        RegisterActivity.start((Activity) getContext());
    }


    @OnClick(R.id.ll_email_login)
    public void onLlEmailLoginClicked() {
        // Type 2 hides this panel, since onLoginViewChanged shows it only for type 3.
        EventBus.getDefault().post(new LoginViewEvent(2));

    }
}
