/*
 * Attaches debouncing click listeners to the Play subscription row, the customer service row and
 * the close icon, each forwarding to the dialog's handler. It sets no fields on the dialog, so
 * unbind only detaches the three listeners and drops its own references. A second unbind throws
 * because the first one nulls target.
 */
package com.belmemex.mobile.widget.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class SubsGoogleDialog_ViewBinding implements Unbinder {
  private SubsGoogleDialog target;

  /**
   * Held only so unbind can remove the listener, since the dialog keeps no field for this view.
   */
  private View viewGoogleSubs;

  private View viewCustomService;

  private View viewClose;

  @UiThread
  public SubsGoogleDialog_ViewBinding(SubsGoogleDialog target, View source) {
    this.target = target;

    View view;
    // Throws at bind time if the layout lacks this id, so the dialog's layout must contain all
    // three views.
    view = Utils.findRequiredView(source, R.id.ll_google_subs, "method 'onGoogleSubsClicked'");
    viewGoogleSubs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGoogleSubsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_custom_service, "method 'onCustomServiceClicked'");
    viewCustomService = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCustomServiceClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onDialogCloseClicked'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDialogCloseClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewGoogleSubs.setOnClickListener(null);
    viewGoogleSubs = null;
    viewCustomService.setOnClickListener(null);
    viewCustomService = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
