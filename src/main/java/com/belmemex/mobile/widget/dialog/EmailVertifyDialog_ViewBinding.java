/*
 * Fills EmailVertifyDialog's three view fields by id and clears them on unbind. The dialog
 * attaches its own click handling, so no listeners are stored or removed here.
 */
package com.belmemex.mobile.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class EmailVertifyDialog_ViewBinding implements Unbinder {
  private EmailVertifyDialog target;

  @UiThread
  public EmailVertifyDialog_ViewBinding(EmailVertifyDialog target) {
    // Searches the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @CallSuper
  @Override
  public void unbind() {
    EmailVertifyDialog target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvEmail = null;
    target.btnConfirm = null;
    target.tvResend = null;
  }

  @UiThread
  public EmailVertifyDialog_ViewBinding(EmailVertifyDialog target, View source) {
    this.target = target;

    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    target.tvResend = Utils.findRequiredViewAsType(source, R.id.tv_resend, "field 'tvResend'", TextView.class);
  }
}
