/*
 * Connects UpgradeDialog's annotated fields and click methods to views found by id, and undoes
 * that in unbind. The constructor looks up each required view, casts it into the dialog's field
 * and installs a debouncing listener that forwards to the matching method. It keeps each view so
 * unbind can later remove its listener. unbind may run only once.
 */
package com.belmemex.mobile.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class UpgradeDialog_ViewBinding implements Unbinder {
  private UpgradeDialog target;

  private View ivCloseView;

  private View btnBuyView;

  @UiThread
  public UpgradeDialog_ViewBinding(UpgradeDialog target) {
    // Uses the window's decor view as the search root, so the content view must already be set, as
    // UpgradeDialog.onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @CallSuper
  @Override
  public void unbind() {
    UpgradeDialog target = this.target;
    // target doubles as the bound flag; it is cleared first, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.btnBuy = null;

    // The kept view references let listeners be removed even though the dialog's fields are
    // already null.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    btnBuyView.setOnClickListener(null);
    btnBuyView = null;
  }

  @UiThread
  public UpgradeDialog_ViewBinding(final UpgradeDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the description string names the field and
    // method for that error.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onIvCloseClicked'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    // Debounces rapid repeat clicks, so one double tap does not run onIvCloseClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onIvCloseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_buy, "field 'btnBuy' and method 'onBtnBuyClicked'");
    target.btnBuy = Utils.castView(view, R.id.btn_buy, "field 'btnBuy'", Button.class);
    btnBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnBuyClicked();
      }
    });
  }
}
