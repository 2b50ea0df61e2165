/*
 * Binds the required title_bar child of a UserBackground into its titleBar field and nulls it on
 * unbind.
 */
package com.belmemex.mobile.widget.user;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.MyTitleBar;

public class UserBackground_ViewBinding implements Unbinder {
  private UserBackground target;

  @UiThread
  public UserBackground_ViewBinding(UserBackground target) {
    // A custom view is its own search root, so target also serves as the source view.
    this(target, target);
  }

  @UiThread
  public UserBackground_ViewBinding(UserBackground target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserBackground target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
  }
}
