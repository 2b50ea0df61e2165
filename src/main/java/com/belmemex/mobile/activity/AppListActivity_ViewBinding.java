/*
 * Binds AppListActivity.titleBar to the required view R.id.title_bar as a MobileActionBar. The
 * one-argument constructor searches the activity window's decor view.
 */
package com.belmemex.mobile.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.MobileActionBar;

public class AppListActivity_ViewBinding implements Unbinder {
  private AppListActivity target;

  @UiThread
  public AppListActivity_ViewBinding(AppListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppListActivity_ViewBinding(AppListActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field \'titleBar\'", MobileActionBar.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    AppListActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws IllegalStateException instead
    // of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
  }
}
