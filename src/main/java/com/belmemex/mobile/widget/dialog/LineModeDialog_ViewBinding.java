/*
 * Wires a LineModeDialog's action bar and five mode views to its fields, attaches a click handler
 * to each mode view, and undoes that wiring in unbind. For each mode view, the constructor looks
 * it up under the given root, casts it into the dialog's field, keeps a private reference and
 * attaches a debouncing listener that calls the dialog's handler. unbind relies on those private
 * references to detach the listeners. It can run only once per instance.
 */
package com.belmemex.mobile.widget.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.LineModeView;
import com.belmemex.mobile.widget.MobileActionBar;

public class LineModeDialog_ViewBinding implements Unbinder {
  private LineModeDialog target;

  /**
   * Kept apart from target.modeApp because unbind nulls the dialog's fields first and still needs
   * the view to remove its listener.
   */
  private View viewModeApp;

  private View viewModeGlobal;

  private View viewModeGts;

  private View viewModeBypass;

  private View viewModeMedia;

  @UiThread
  public LineModeDialog_ViewBinding(LineModeDialog target, View source) {
    this.target = target;

    View view;
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.actionBar, "field 'actionBar'", MobileActionBar.class);
    // Throws if no view with this id exists under source, so a layout lacking any mode view fails
    // at bind time rather than at first click.
    view = Utils.findRequiredView(source, R.id.mode_app, "field 'modeApp' and method 'onModeAppClicked'");
    target.modeApp = Utils.castView(view, R.id.mode_app, "field 'modeApp'", LineModeView.class);
    viewModeApp = view;
    // ButterKnife's debouncing listener ignores clicks on bound views until a re-enable posted to
    // the main thread runs, so a fast double tap reaches onModeAppClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onModeAppClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.mode_global, "field 'modeGlobal' and method 'onModeGlobalClicked'");
    target.modeGlobal = Utils.castView(view, R.id.mode_global, "field 'modeGlobal'", LineModeView.class);
    viewModeGlobal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onModeGlobalClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.mode_gts, "field 'modeGts' and method 'onModeGtsClicked'");
    target.modeGts = Utils.castView(view, R.id.mode_gts, "field 'modeGts'", LineModeView.class);
    viewModeGts = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onModeGtsClicked();
      }
    });
    // The bypass view forwards to onViewClicked rather than a mode-named handler, so renaming that
    // method needs a matching change here.
    view = Utils.findRequiredView(source, R.id.mode_bypass, "field 'modeBypass' and method 'onViewClicked'");
    target.modeBypass = Utils.castView(view, R.id.mode_bypass, "field 'modeBypass'", LineModeView.class);
    viewModeBypass = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.mode_media, "field 'modeMedia' and method 'onMediaClicked'");
    target.modeMedia = Utils.castView(view, R.id.mode_media, "field 'modeMedia'", LineModeView.class);
    viewModeMedia = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMediaClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LineModeDialog target = this.target;
    // Nulling target before clearing anything makes a second unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBar = null;
    target.modeApp = null;
    target.modeGlobal = null;
    target.modeGts = null;
    target.modeBypass = null;
    target.modeMedia = null;

    viewModeApp.setOnClickListener(null);
    viewModeApp = null;
    viewModeGlobal.setOnClickListener(null);
    viewModeGlobal = null;
    viewModeGts.setOnClickListener(null);
    viewModeGts = null;
    viewModeBypass.setOnClickListener(null);
    viewModeBypass = null;
    viewModeMedia.setOnClickListener(null);
    viewModeMedia = null;
  }
}
