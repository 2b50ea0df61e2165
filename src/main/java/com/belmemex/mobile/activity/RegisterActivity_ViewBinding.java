/*
 * Binds RegisterActivity's ten view fields and wires five clickable views to its @OnClick methods.
 * Every lookup is required, so a missing id or wrong view type fails during binding rather than
 * later. Clicks go through ButterKnife's DebouncingOnClickListener, which drops rapid repeated
 * clicks. The views carrying listeners are kept in fields so that unbind can remove the listeners
 * as well as null the target's fields. unbind can succeed only once; a second call throws.
 */
package com.belmemex.mobile.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.user.UserAgreement;
import com.belmemex.mobile.widget.user.UserInputPsw;
import com.belmemex.mobile.widget.user.UserPhoneInput;
import com.belmemex.mobile.widget.user.UserSmsCodeInput;

public class RegisterActivity_ViewBinding implements Unbinder {
    private RegisterActivity target;

    /**
     * Views that hold click listeners, kept only so unbind can detach them.
     */
    private View registerView;
    private View loginView;
    private View smsValidView;
    private View emailLoginView;
    private View smsLoginView;

    @UiThread
    public RegisterActivity_ViewBinding(RegisterActivity target) {
        // Uses the decor view as root; RegisterActivity calls bind after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
        this.target = target;

        target.inputPhone = Utils.findRequiredViewAsType(source, R.id.input_phone, "field 'inputPhone'", UserPhoneInput.class);
        target.inputPwd = Utils.findRequiredViewAsType(source, R.id.input_psw, "field 'inputPwd'", UserInputPsw.class);
        // One local is reused for each view that needs both a field and a click listener.
        View view;
        // Found first as a plain View so it can be cast to Button for the field and also kept for
        // the listener. The description string appears in the error if the id is missing.
        view = Utils.findRequiredView(source, R.id.btn_register, "field 'btnRegister' and method 'onTvRegisterClicked'");
        target.btnRegister = Utils.castView(view, R.id.btn_register, "field 'btnRegister'", Button.class);
        registerView = view;
        // The anonymous listener captures the final target and forwards each accepted click to
        // onTvRegisterClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTvRegisterClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_to_login, "field 'tvToLogin' and method 'onTvToLoginClicked'");
        target.tvToLogin = Utils.castView(view, R.id.tv_to_login, "field 'tvToLogin'", TextView.class);
        loginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTvToLoginClicked();
            }
        });
        target.llRegisterPhone = Utils.findRequiredViewAsType(source, R.id.ll_register_phone, "field 'llRegisterPhone'", LinearLayout.class);
        target.tvSmsTips = Utils.findRequiredViewAsType(source, R.id.tv_sms_tips, "field 'tvSmsTips'", TextView.class);
        target.inputSms = Utils.findRequiredViewAsType(source, R.id.input_sms, "field 'inputSms'", UserSmsCodeInput.class);
        view = Utils.findRequiredView(source, R.id.tv_sms_valid, "field 'tvSmsValid' and method 'onSmsValid'");
        target.tvSmsValid = Utils.castView(view, R.id.tv_sms_valid, "field 'tvSmsValid'", TextView.class);
        smsValidView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSmsValid();
            }
        });
        target.llSmsValid = Utils.findRequiredViewAsType(source, R.id.ll_sms_valid, "field 'llSmsValid'", LinearLayout.class);
        // Required here, so after binding this field is never null, although onTvRegisterClicked
        // still checks for null.
        target.userAgreement = Utils.findRequiredViewAsType(source, R.id.userAgreement, "field 'userAgreement'", UserAgreement.class);
        // These two rows get no field, only their click methods.
        view = Utils.findRequiredView(source, R.id.ll_email_login, "method 'onEmailLogin'");
        emailLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEmailLogin();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_sms_login, "method 'onSmsLogin'");
        smsLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSmsLogin();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterActivity target = this.target;
        // Guards against a second unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.inputPhone = null;
        target.inputPwd = null;
        target.btnRegister = null;
        target.tvToLogin = null;
        target.llRegisterPhone = null;
        target.tvSmsTips = null;
        target.inputSms = null;
        target.tvSmsValid = null;
        target.llSmsValid = null;
        target.userAgreement = null;

        // Removing the listeners drops the anonymous classes' hold on the activity through the
        // captured target.
        registerView.setOnClickListener(null);
        registerView = null;
        loginView.setOnClickListener(null);
        loginView = null;
        smsValidView.setOnClickListener(null);
        smsValidView = null;
        emailLoginView.setOnClickListener(null);
        emailLoginView = null;
        smsLoginView.setOnClickListener(null);
        smsLoginView = null;
    }
}
