/*
 * Binds five clickable views of the subscription options dialog to its handlers through debouncing
 * listeners, and stores the Play row in the dialog's llGoogleSubs field. The dialog's initViews
 * reads that field, so it depends on this binding having run. unbind clears the field, detaches
 * all five listeners and drops its view references. Calling it twice throws because target is
 * nulled first.
 */
package com.belmemex.mobile.widget.dialog;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class SubsOfficalDialog_ViewBinding implements Unbinder {
  private SubsOfficalDialog target;

  /**
   * Same view object as target.llGoogleSubs, kept here too because unbind nulls the dialog's field
   * before it removes the listener.
   */
  private View viewGoogleSubs;

  private View viewPaypalSubs;

  private View viewAlipaySubs;

  private View viewCustomService;

  private View viewClose;

  @UiThread
  public SubsOfficalDialog_ViewBinding(SubsOfficalDialog target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler; castView throws if the view is not a
    // LinearLayout.
    view = Utils.findRequiredView(source, R.id.ll_google_subs, "field 'llGoogleSubs' and method 'onGoogleSubsClicked'");
    target.llGoogleSubs = Utils.castView(view, R.id.ll_google_subs, "field 'llGoogleSubs'", LinearLayout.class);
    viewGoogleSubs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGoogleSubsClicked();
      }
    });
    // Rows without a dialog field are looked up only to attach listeners, but a missing id still
    // throws here.
    view = Utils.findRequiredView(source, R.id.ll_paypal_subs, "method 'onPaypalSubsClicked'");
    viewPaypalSubs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPaypalSubsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_alipay_subs, "method 'onAlipaySubsClicked'");
    viewAlipaySubs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAlipaySubsClicked();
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
    SubsOfficalDialog target = this.target;
    // Nulling target before clearing makes a repeated unbind fail here rather than detach
    // listeners twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llGoogleSubs = null;

    viewGoogleSubs.setOnClickListener(null);
    viewGoogleSubs = null;
    viewPaypalSubs.setOnClickListener(null);
    viewPaypalSubs = null;
    viewAlipaySubs.setOnClickListener(null);
    viewAlipaySubs = null;
    viewCustomService.setOnClickListener(null);
    viewCustomService = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
