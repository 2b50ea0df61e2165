/*
 * Assigns UserPhoneLogin's two input widgets, its login button and its email and SMS links from
 * views found by id in a root view. Taps on those three views and on the register text go to the
 * matching click methods. The one-argument constructor treats the panel as its own root, and every
 * lookup throws if its view is absent or of the wrong class. unbind reverses both the field
 * assignments and the four listeners, and a second call throws.
 */
package com.belmemex.mobile.widget.user;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class UserPhoneLogin_ViewBinding implements Unbinder {
    private UserPhoneLogin target;
    /**
     * These four fields hold the clickable views so unbind can detach their listeners, even where
     * the widget keeps no field of its own, as with the register text.
     */
    private View viewLogin;
    private View viewSmsLogin;
    private View viewEmailLogin;
    private View viewRegister;

    @UiThread
    public UserPhoneLogin_ViewBinding(UserPhoneLogin userPhoneLogin) {
        this(userPhoneLogin, userPhoneLogin);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserPhoneLogin userPhoneLogin = this.target;
        if (userPhoneLogin == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before the fields, so a repeated unbind reaches the throw above.
        this.target = null;
        userPhoneLogin.inputPhoneLogin = null;
        userPhoneLogin.inputPswLogin = null;
        userPhoneLogin.btnLogin = null;
        userPhoneLogin.llEmailLogin = null;
        userPhoneLogin.llSmsLogin = null;
        this.viewLogin.setOnClickListener(null);
        this.viewLogin = null;
        this.viewEmailLogin.setOnClickListener(null);
        this.viewEmailLogin = null;
        this.viewSmsLogin.setOnClickListener(null);
        this.viewSmsLogin = null;
        this.viewRegister.setOnClickListener(null);
        this.viewRegister = null;
    }

    @UiThread
    public UserPhoneLogin_ViewBinding(final UserPhoneLogin userPhoneLogin, View view) {
        this.target = userPhoneLogin;
        // The custom input widgets are found by type, so the layout must declare these ids as
        // UserPhoneInput and UserInputPsw.
        userPhoneLogin.inputPhoneLogin = Utils.findRequiredViewAsType(view, R.id.input_phone_login, "field 'inputPhoneLogin'", UserPhoneInput.class);
        userPhoneLogin.inputPswLogin = Utils.findRequiredViewAsType(view, R.id.input_psw_login, "field 'inputPswLogin'", UserInputPsw.class);
        View loginView = Utils.findRequiredView(view, R.id.btn_login, "field 'btnLogin' and method 'onBtnLoginClicked'");
        userPhoneLogin.btnLogin = Utils.castView(loginView, R.id.btn_login, "field 'btnLogin'", Button.class);
        this.viewLogin = loginView;
        // Quick repeated taps are filtered by the debouncing listener before they reach
        // onBtnLoginClicked.
        loginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                userPhoneLogin.onBtnLoginClicked();
            }
        });
        View emailLoginView = Utils.findRequiredView(view, R.id.ll_email_login, "field 'llEmailLogin' and method 'onLlEmailLoginClicked'");
        userPhoneLogin.llEmailLogin = Utils.castView(emailLoginView, R.id.ll_email_login, "field 'llEmailLogin'", LinearLayout.class);
        this.viewEmailLogin = emailLoginView;
        emailLoginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                userPhoneLogin.onLlEmailLoginClicked();
            }
        });
        View smsLoginView = Utils.findRequiredView(view, R.id.ll_sms_login, "field 'llSmsLogin' and method 'onLlSmsLoginClicked'");
        userPhoneLogin.llSmsLogin = Utils.castView(smsLoginView, R.id.ll_sms_login, "field 'llSmsLogin'", LinearLayout.class);
        this.viewSmsLogin = smsLoginView;
        smsLoginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                userPhoneLogin.onLlSmsLoginClicked();
            }
        });
        // Only a listener is attached here: the widget has no field for tv_register, so no cast is
        // made.
        View registerView = Utils.findRequiredView(view, R.id.tv_register, "method 'onRegisterClicked'");
        this.viewRegister = registerView;
        registerView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                userPhoneLogin.onRegisterClicked();
            }
        });
    }
}
