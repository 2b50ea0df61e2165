/*
 * Binds the dialog's required dialog_button view into its dialogButton field, and clears that
 * field on unbind; each binding serves one dialog and unbinds once.
 */
package com.belmemex.mobile.widget.speed;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class SpeedTestSuccessDialog_ViewBinding implements Unbinder {
  private SpeedTestSuccessDialog target;

  @UiThread
  public SpeedTestSuccessDialog_ViewBinding(SpeedTestSuccessDialog target) {
    // With no source given, the search runs in the window's decor view, so the dialog's content
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SpeedTestSuccessDialog_ViewBinding(SpeedTestSuccessDialog target, View source) {
    this.target = target;

    target.dialogButton = Utils.findRequiredViewAsType(source, R.id.dialog_button, "field 'dialogButton'", DialogBtn.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpeedTestSuccessDialog target = this.target;
    // Because target is cleared first, a second unbind() throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogButton = null;
  }
}
