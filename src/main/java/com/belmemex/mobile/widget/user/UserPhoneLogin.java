/*
 * Phone-and-password login panel built on BaseLoginView. The constructor inflates the layout and
 * prefills the phone input from BindUserManager's bound user. The login button checks the phone,
 * then the password, then the user-agreement flag before calling login. login shows loading and
 * calls ServerApi.phoneLoginMisInfo; on success it caches the response, records the phone and
 * code, posts ReloadBannerEvent and finishes the activity. The email and SMS links post
 * LoginViewEvent values 2 and 3, and onLoginViewChanged here answers either value by hiding this
 * panel.
 */
package com.belmemex.mobile.widget.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.activity.RegisterActivity;
import com.belmemex.mobile.data.LoginViewEvent;
import com.belmemex.mobile.data.ReloadBannerEvent;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;
import com.brivotra.shadowsocks.user.BindUserManager;

import org.greenrobot.eventbus.EventBus;

@SuppressLint({"NonConstantResourceId"})
public class UserPhoneLogin extends BaseLoginView {
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.input_phone_login)
    UserPhoneInput inputPhoneLogin;
    @BindView(R.id.input_psw_login)
    UserInputPsw inputPswLogin;
    @BindView(R.id.ll_email_login)
    LinearLayout llEmailLogin;
    @BindView(R.id.ll_sms_login)
    LinearLayout llSmsLogin;

    public UserPhoneLogin(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    @Override
    protected void onLoginViewChanged(int i) {
        // Only 1 shows this panel; any other value removes it from layout.
        if (i == 1) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.btn_login})
    public void onBtnLoginClicked() {
        // && short-circuits, so an invalid phone shows only its own toast and the password is
        // never checked.
        if (this.inputPhoneLogin.isPhoneValid() && this.inputPswLogin.isPasswordValid()) {
            if (!isAgreeUserDeal()) {
                ToastUtils.showAppText(BaseApp.getAppContext2().getString(R.string.user_agree));
                return;
            }
            final String cc = this.inputPhoneLogin.getCc();
            final String phone = this.inputPhoneLogin.getPhone();
            login(cc, phone, this.inputPswLogin.getText());
        }
    }

    @OnClick({R.id.ll_email_login})
    public void onLlEmailLoginClicked() {
        EventBus.getDefault().post(new LoginViewEvent(2));
    }

    @OnClick({R.id.ll_sms_login})
    public void onLlSmsLoginClicked() {
        EventBus.getDefault().post(new LoginViewEvent(3));
    }

    @OnClick({R.id.tv_register})
    public void onRegisterClicked() {
        // getContext() must be an Activity here, or the cast throws ClassCastException.
        RegisterActivity.start((Activity) getContext());
    }

    public UserPhoneLogin(@NonNull Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        LayoutInflater.from(context).inflate(R.layout.view_user_phone_login, this);
        ButterKnife.bind(this);
        this.inputPswLogin.setHint(getContext().getResources().getString(R.string.input_pwd_tips));
        // setPhone ignores the pair when either part is empty, so a bound user without both values
        // leaves the input's defaults in place.
        this.inputPhoneLogin.setPhone(BindUserManager.getInstance().getBindUser().cc, BindUserManager.getInstance().getBindUser().phone);
    }

    // The phone pair is applied only when both parts are non-empty, but the password is always
    // written.
    public void fillAccount(String cc, String phone, String password) {
        this.inputPhoneLogin.setPhone(cc, phone);
        this.inputPswLogin.setText(password);
    }

    // Both callbacks hide the loading shown here, so it is cleared however the request ends.
    public void login(final String cc, final String phone, String password) {
        showLoading();
        ServerApi.phoneLoginMisInfo(cc, phone, password, new RequestManager.RequestCallback<RspMisInfo>() {
            @Override
            public void onError2(RequestError requestError) {
                UserPhoneLogin.this.hideLoading();
                // An error with no message only hides the loading, with no toast.
                if (requestError != null && !TextUtils.isEmpty(requestError.getMsg())) {
                    ToastUtils.showAppText(requestError.getMsg());
                }
            }

            @Override
            public void onSuccess(RspMisInfo rspMisInfo) {
                UserPhoneLogin.this.hideLoading();
                if (rspMisInfo != null) {
                    rspMisInfo.setCache();
                }
                // Records the phone and code through BindUserManager, the same manager the
                // constructor prefills from.
                BindUserManager.getInstance().setPhone(phone, cc);
                UserPhoneLogin.this.logout();
                EventBus.getDefault().post(new ReloadBannerEvent());
                UserPhoneLogin.this.finishActivity();
            }
        });
    }
}
