/*
 * Wires a UserEmailLogin to its layout. The two inputs and the login button are stored in fields.
 * The login button and the phone, SMS and register links each get a debounced click listener that
 * calls the matching handler. Each clickable view is kept here too, so unbind can remove its
 * listener after the target's fields are nulled.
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

public class UserEmailLogin_ViewBinding implements Unbinder {
  private UserEmailLogin target;

  /**
   * These references exist only for unbind; the phone, SMS and register links have no field on the
   * target.
   */
  private View loginButtonView;

  private View phoneLoginView;

  private View smsLoginView;

  private View registerView;

  @UiThread
  public UserEmailLogin_ViewBinding(UserEmailLogin target) {
    this(target, target);
  }

  @UiThread
  public UserEmailLogin_ViewBinding(final UserEmailLogin target, View source) {
    this.target = target;

    // Both inputs are custom views. A missing id, or a view of another class, fails the bind with
    // an exception naming the field.
    target.inputEmail = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'inputEmail'", UserInputEmail.class);
    target.inputPswEmailLogin = Utils.findRequiredViewAsType(source, R.id.input_psw_email_login, "field 'inputPswEmailLogin'", UserInputPsw.class);
    View view;
    // One lookup serves both the btnEmailLogin field and the onViewClicked listener, hence the
    // combined description.
    view = Utils.findRequiredView(source, R.id.btn_email_login, "field 'btnEmailLogin' and method 'onViewClicked'");
    target.btnEmailLogin = Utils.castView(view, R.id.btn_email_login, "field 'btnEmailLogin'", Button.class);
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_phone_login, "method 'onLlMobileLoginClicked'");
    phoneLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLlMobileLoginClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sms_login, "method 'onLlSmsLoginClicked'");
    smsLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLlSmsLoginClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register, "method 'onRegisterClicked'");
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserEmailLogin target = this.target;
    // Unbinding twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputEmail = null;
    target.inputPswEmailLogin = null;
    target.btnEmailLogin = null;

    // Detaching the listeners stops these views from reaching the target through the anonymous
    // listeners, which capture it.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    phoneLoginView.setOnClickListener(null);
    phoneLoginView = null;
    smsLoginView.setOnClickListener(null);
    smsLoginView = null;
    registerView.setOnClickListener(null);
    registerView = null;
  }
}
