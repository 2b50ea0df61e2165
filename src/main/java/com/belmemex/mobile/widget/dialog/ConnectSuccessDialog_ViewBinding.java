/*
 * Binds ConnectSuccessDialog's seven view fields by id from a caller-supplied root view, and
 * attaches click forwarding for the finish and upgrade views. unbind reverses all of it. Only the
 * two clickable views are kept in fields, because unbind needs them to remove listeners after the
 * dialog's own fields are cleared. There is no single-argument constructor here, so the root must
 * always be passed. unbind is allowed once.
 */
package com.belmemex.mobile.widget.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class ConnectSuccessDialog_ViewBinding implements Unbinder {
  private ConnectSuccessDialog target;

  private View finishClickView;

  private View upgradeClickView;

  @UiThread
  public ConnectSuccessDialog_ViewBinding(final ConnectSuccessDialog target, View source) {
    this.target = target;

    View view;
    // Clickable views are found with findRequiredView and cast separately, so the same View both
    // fills the field and receives the listener.
    view = Utils.findRequiredView(source, R.id.tv_success_finish, "field 'tvSuccessFinish' and method 'onTvSuccessFinishClicked'");
    target.tvSuccessFinish = Utils.castView(view, R.id.tv_success_finish, "field 'tvSuccessFinish'", TextView.class);
    // Kept so unbind can detach the listener.
    finishClickView = view;
    // Debounced forwarding to onTvSuccessFinishClicked; target is final so the anonymous listener
    // can capture it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTvSuccessFinishClicked();
      }
    });
    // Display-only views need just a typed lookup; a missing id or a wrong type throws at bind
    // time.
    target.ivSuccess = Utils.findRequiredViewAsType(source, R.id.iv_success, "field 'ivSuccess'", ImageView.class);
    target.tvSuccessTitle = Utils.findRequiredViewAsType(source, R.id.tv_success_title, "field 'tvSuccessTitle'", TextView.class);
    target.tvSuccessContent = Utils.findRequiredViewAsType(source, R.id.tv_success_content, "field 'tvSuccessContent'", TextView.class);
    target.tvSuccessRoute = Utils.findRequiredViewAsType(source, R.id.tv_success_route, "field 'tvSuccessRoute'", TextView.class);
    target.tvSuccessSpeedd = Utils.findRequiredViewAsType(source, R.id.tv_success_speedd, "field 'tvSuccessSpeedd'", TextView.class);
    // Same pattern as the finish view, for the upgrade link.
    view = Utils.findRequiredView(source, R.id.tv_upgrade, "field 'tvUpgrade' and method 'onTvUpgradeClicked'");
    target.tvUpgrade = Utils.castView(view, R.id.tv_upgrade, "field 'tvUpgrade'", TextView.class);
    upgradeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTvUpgradeClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    // target is set to null first, so a second call throws.
    ConnectSuccessDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSuccessFinish = null;
    target.ivSuccess = null;
    target.tvSuccessTitle = null;
    target.tvSuccessContent = null;
    target.tvSuccessRoute = null;
    target.tvSuccessSpeedd = null;
    target.tvUpgrade = null;

    // Detaching the listeners stops clicks from reaching a dialog whose view fields are now null.
    finishClickView.setOnClickListener(null);
    finishClickView = null;
    upgradeClickView.setOnClickListener(null);
    upgradeClickView = null;
  }
}
