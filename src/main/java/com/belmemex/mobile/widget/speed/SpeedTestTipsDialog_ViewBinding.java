/*
 * Binds the tips dialog's dialog_button and tv_gift views into its fields and nulls both on
 * unbind. The lookup fails with an exception if either id is missing or belongs to another view
 * type.
 */
package com.belmemex.mobile.widget.speed;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class SpeedTestTipsDialog_ViewBinding implements Unbinder {
  private SpeedTestTipsDialog target;

  @UiThread
  public SpeedTestTipsDialog_ViewBinding(SpeedTestTipsDialog target) {
    // Searches the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SpeedTestTipsDialog_ViewBinding(SpeedTestTipsDialog target, View source) {
    this.target = target;

    target.dialogButton = Utils.findRequiredViewAsType(source, R.id.dialog_button, "field 'dialogButton'", DialogBtn.class);
    target.mTvGift = Utils.findRequiredViewAsType(source, R.id.tv_gift, "field 'mTvGift'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpeedTestTipsDialog target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogButton = null;
    target.mTvGift = null;
  }
}
