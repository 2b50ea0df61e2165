/*
 * Binds a UserContentTitle's back icon and title text and routes back-icon clicks to
 * onViewClicked. On unbind it nulls both fields and detaches the click listener.
 */
package com.belmemex.mobile.widget.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class UserContentTitle_ViewBinding implements Unbinder {
  private UserContentTitle target;

  private View backView;

  @UiThread
  public UserContentTitle_ViewBinding(UserContentTitle target) {
    this(target, target);
  }

  @UiThread
  public UserContentTitle_ViewBinding(final UserContentTitle target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click method, which is why the description names
    // both in any missing-view error.
    view = Utils.findRequiredView(source, R.id.iv_user_title_back, "field 'ivUserTitleBack' and method 'onViewClicked'");
    target.ivUserTitleBack = Utils.castView(view, R.id.iv_user_title_back, "field 'ivUserTitleBack'", ImageView.class);
    // Kept so unbind can remove the listener after the target's fields are cleared.
    backView = view;
    // DebouncingOnClickListener drops a repeat tap that arrives before its reset runs on the main
    // thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.tvUserTitle = Utils.findRequiredViewAsType(source, R.id.tv_user_title, "field 'tvUserTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserContentTitle target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivUserTitleBack = null;
    target.tvUserTitle = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
