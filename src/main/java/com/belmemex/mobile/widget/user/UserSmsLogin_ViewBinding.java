/*
 * Connects UserSmsLogin to its inflated layout. It assigns the phone input, code input and login
 * button to the target, and hooks four clickable views to their handlers through debouncing
 * listeners. unbind clears the fields and removes every listener it set, and a second call is
 * rejected.
 */
package com.belmemex.mobile.widget.user;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class UserSmsLogin_ViewBinding implements Unbinder {
    private UserSmsLogin target;

    /**
     * The four view fields exist only so unbind can detach listeners. Only the login button is
     * also stored on the target; the register link and both login switches are bound just for
     * clicks.
     */
    private View viewBtnSmsLogin;
    private View viewTvRegister;
    private View viewLlEmailLogin;
    private View viewLlPhoneLogin;

    @UiThread
    public UserSmsLogin_ViewBinding(UserSmsLogin target) {
        this(target, target);
    }

    @UiThread
    public UserSmsLogin_ViewBinding(final UserSmsLogin target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view has a different type, and
        // the description names the field in the message.
        target.inputSmsPhone = Utils.findRequiredViewAsType(source, R.id.input_sms_phone, "field 'inputSmsPhone'", UserPhoneInput.class);
        target.inputSmsPhoneCode = Utils.findRequiredViewAsType(source, R.id.input_sms_phone_code, "field 'inputSmsPhoneCode'", UserSmsCodeInput.class);
        view = Utils.findRequiredView(source, R.id.btn_sms_login, "field 'btnSmsLogin' and method 'onViewClicked'");
        target.btnSmsLogin = Utils.castView(view, R.id.btn_sms_login, "field 'btnSmsLogin'", Button.class);
        viewBtnSmsLogin = view;
        // Each handler gets its own debouncing listener, so rapid repeat taps on a view start its
        // action only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        // The same local variable is reused for each view; it is saved to its own field before
        // being reassigned.
        view = Utils.findRequiredView(source, R.id.tv_register, "method 'onRegisterClicked'");
        viewTvRegister = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRegisterClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_email_login, "method 'onLlEmailLoginClicked'");
        viewLlEmailLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLlEmailLoginClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_phone_login, "method 'onLlPhoneLoginClicked'");
        viewLlPhoneLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLlPhoneLoginClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UserSmsLogin target = this.target;
        // A second unbind throws, because the first call sets the target to null before clearing
        // anything.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.inputSmsPhone = null;
        target.inputSmsPhoneCode = null;
        target.btnSmsLogin = null;

        // Listeners are removed so the views no longer hold a reference to the target.
        viewBtnSmsLogin.setOnClickListener(null);
        viewBtnSmsLogin = null;
        viewTvRegister.setOnClickListener(null);
        viewTvRegister = null;
        viewLlEmailLogin.setOnClickListener(null);
        viewLlEmailLogin = null;
        viewLlPhoneLogin.setOnClickListener(null);
        viewLlPhoneLogin = null;
    }
}
