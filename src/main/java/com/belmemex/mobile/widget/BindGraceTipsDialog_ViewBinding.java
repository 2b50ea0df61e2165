/*
 * Extends the base binding so the shared view ids route clicks to BindGraceTipsDialog's own
 * handlers. After the base constructor has injected fields and attached listeners, this
 * constructor puts new debouncing listeners on the bind and login views, replacing the earlier
 * ones. unbind clears these before delegating to the base unbind.
 */
package com.belmemex.mobile.widget;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class BindGraceTipsDialog_ViewBinding extends BaseBindPhoneTipsDialog_ViewBinding {
  private BindGraceTipsDialog graceTarget;

  private View graceBtnBindView;

  private View graceTvToLoginView;

  @UiThread
  public BindGraceTipsDialog_ViewBinding(BindGraceTipsDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindGraceTipsDialog_ViewBinding(final BindGraceTipsDialog target, View source) {
    super(target, source);

    this.graceTarget = target;

    View view;
    // Only a method is bound here, so the description names just the handler; the superclass has
    // already injected the field.
    view = Utils.findRequiredView(source, R.id.btn_bind, "method 'onBtnBindClicked'");
    graceBtnBindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBindClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_to_login, "method 'onTvToLoginClicked'");
    graceTvToLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTvToLoginClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // graceTarget is checked before super.unbind runs, so a repeated call throws before any state
    // changes.
    if (graceTarget == null) throw new IllegalStateException("Bindings already cleared.");
    graceTarget = null;

    graceBtnBindView.setOnClickListener(null);
    graceBtnBindView = null;
    graceTvToLoginView.setOnClickListener(null);
    graceTvToLoginView = null;

    super.unbind();
  }
}
