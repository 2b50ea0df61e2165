/*
 * Fills the close-confirmation dialog's tip text and button-pair fields from its window. Lookup
 * throws, naming the field, if either id is missing or has the wrong type. No click handlers are
 * bound here because the dialog sets its own through the button pair. unbind clears both fields
 * once.
 */
package com.belmemex.mobile.widget.speed;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class ConfirmCloseDialog_ViewBinding implements Unbinder {
    private ConfirmCloseDialog target;

    @UiThread
    public ConfirmCloseDialog_ViewBinding(ConfirmCloseDialog target) {
        // The decor view holds the dialog's layout only after setContentView, so binding must
        // follow it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ConfirmCloseDialog_ViewBinding(ConfirmCloseDialog target, View source) {
        this.target = target;

        target.tvCancelTips = Utils.findRequiredViewAsType(source, R.id.tv_cancel_tips, "field 'tvCancelTips'", TextView.class);
        target.dialogButton = Utils.findRequiredViewAsType(source, R.id.dialog_button, "field 'dialogButton'", DialogBtn.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ConfirmCloseDialog target = this.target;
        // A repeated unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvCancelTips = null;
        target.dialogButton = null;
    }
}
