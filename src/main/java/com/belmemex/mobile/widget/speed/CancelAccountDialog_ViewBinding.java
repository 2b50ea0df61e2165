/*
 * Connects the account-deletion dialog's fields and click handlers to the views in its window. The
 * constructor finds each required view by id and stores it in the dialog's fields. It also
 * installs debouncing click listeners that forward to the dialog's close and confirm methods.
 * unbind reverses all of this and may run only once.
 */
package com.belmemex.mobile.widget.speed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class CancelAccountDialog_ViewBinding implements Unbinder {
    private CancelAccountDialog target;

    private View closeView;
    private View confirmView;

    @UiThread
    public CancelAccountDialog_ViewBinding(CancelAccountDialog target) {
        // Searches from the window's decor view, so the dialog's content view must already be set
        // when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CancelAccountDialog_ViewBinding(final CancelAccountDialog target, View source) {
        this.target = target;

        target.edConfirm = Utils.findRequiredViewAsType(source, R.id.ed_confirm, "field 'edConfirm'",
                EditText.class);
        // One local is reused for both clickable views, and each view is also saved to its own
        // field before the next lookup.
        View view;
        view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onTvCancelClicked'");
        target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
        // Saved apart from target.ivClose so unbind can still remove the listener after the
        // dialog's field has been nulled.
        closeView = view;
        // ButterKnife's debouncing listener ignores rapid repeat taps, so one quick double tap
        // calls the handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTvCancelClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btn_confirm' and method 'onTvSureClicked'");
        target.btn_confirm = Utils.castView(view, R.id.btn_confirm, "field 'btn_confirm'", Button.class);
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTvSureClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CancelAccountDialog target = this.target;
        // target is nulled on the first call, so a second unbind lands here and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.edConfirm = null;
        target.ivClose = null;
        target.btn_confirm = null;

        // Removing the listeners drops the anonymous classes that refer to the dialog, so the
        // views no longer reach it.
        closeView.setOnClickListener(null);
        closeView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
