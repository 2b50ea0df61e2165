/*
 * Looks up the password dialog's close icon, two input fields and confirm button and stores them
 * in the dialog's fields; unbind nulls them and may run only once. No listeners are attached here,
 * since the dialog sets its own after binding.
 */
package com.belmemex.mobile.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class ResetPwdDialog_ViewBinding implements Unbinder {
  private ResetPwdDialog target;

  @UiThread
  public ResetPwdDialog_ViewBinding(ResetPwdDialog target) {
    // Uses the window's decor view as the lookup root, so it needs setContentView to have run
    // first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResetPwdDialog_ViewBinding(ResetPwdDialog target, View source) {
    this.target = target;

    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    target.etPwdAgain = Utils.findRequiredViewAsType(source, R.id.et_pwd_again, "field 'etPwdAgain'", EditText.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPwdDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.etPwd = null;
    target.etPwdAgain = null;
    target.btnConfirm = null;
  }
}
