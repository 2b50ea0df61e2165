/*
 * Connects LoginActivity's five annotated view fields to views in a layout and clears them again.
 * Each constructor looks up every id with findRequiredViewAsType, which fails when a view is
 * missing or has the wrong type. unbind nulls the fields and can be called only once per binding.
 */
package com.belmemex.mobile.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.MyTitleBar;
import com.belmemex.mobile.widget.user.UserAgreement;
import com.belmemex.mobile.widget.user.UserEmailLogin;
import com.belmemex.mobile.widget.user.UserPhoneLogin;
import com.belmemex.mobile.widget.user.UserSmsLogin;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        // Without an explicit root, views are looked up under the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        target.phoneLogin = Utils.findRequiredViewAsType(source, R.id.phone_login, "field 'phoneLogin'", UserPhoneLogin.class);
        target.emailLogin = Utils.findRequiredViewAsType(source, R.id.email_login, "field 'emailLogin'", UserEmailLogin.class);
        target.smsLogin = Utils.findRequiredViewAsType(source, R.id.sms_login, "field 'smsLogin'", UserSmsLogin.class);
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
        target.userAgreement = Utils.findRequiredViewAsType(source, R.id.userAgreement, "field 'userAgreement'", UserAgreement.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.phoneLogin = null;
        target.emailLogin = null;
        target.smsLogin = null;
        target.titleBar = null;
        target.userAgreement = null;
    }
}
