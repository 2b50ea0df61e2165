/*
 * Connects BaseBindPhoneTipsDialog's fields and click handlers to the views of its layout,
 * following the ButterKnife Unbinder pattern. The constructor finds each view by id, casts it into
 * the dialog's field and, for three of them, attaches a debouncing listener that calls the
 * matching handler. Those three views are kept here so unbind can detach their listeners after it
 * nulls the dialog's fields.
 */
package com.belmemex.mobile.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class BaseBindPhoneTipsDialog_ViewBinding implements Unbinder {
  private BaseBindPhoneTipsDialog target;

  private View ivCloseView;

  private View btnBindView;

  private View tvToLoginView;

  /**
   * Searches from the dialog window's decor view, so the dialog's content view must already be set
   * when this runs.
   */
  @UiThread
  public BaseBindPhoneTipsDialog_ViewBinding(BaseBindPhoneTipsDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseBindPhoneTipsDialog_ViewBinding(final BaseBindPhoneTipsDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, using the description to name
    // the field and method. castView likewise reports a view of the wrong type.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onIvCloseClicked'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been handled,
    // so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIvCloseClicked();
      }
    });
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_bind, "field 'btnBind' and method 'onBtnBindClicked'");
    target.btnBind = Utils.castView(view, R.id.btn_bind, "field 'btnBind'", Button.class);
    btnBindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBindClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_to_login, "field 'tvToLogin' and method 'onTvToLoginClicked'");
    target.tvToLogin = Utils.castView(view, R.id.tv_to_login, "field 'tvToLogin'", TextView.class);
    tvToLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTvToLoginClicked();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  /**
   * target is cleared first, so a second call throws. The dialog's fields are then nulled and
   * listeners removed, so the views no longer call back into the dialog.
   */
  @CallSuper
  @Override
  public void unbind() {
    BaseBindPhoneTipsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.tvTips = null;
    target.btnBind = null;
    target.tvToLogin = null;
    target.tvTitle = null;

    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    btnBindView.setOnClickListener(null);
    btnBindView = null;
    tvToLoginView.setOnClickListener(null);
    tvToLoginView = null;
  }
}
