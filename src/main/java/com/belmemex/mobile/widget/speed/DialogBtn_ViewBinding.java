/*
 * Looks up the confirm button and the cancel text inside a DialogBtn and assigns them to its
 * fields. Lookup throws, naming the field, if either is missing or has the wrong type. unbind
 * nulls both fields and rejects a second call.
 */
package com.belmemex.mobile.widget.speed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class DialogBtn_ViewBinding implements Unbinder {
    private DialogBtn target;

    @UiThread
    public DialogBtn_ViewBinding(DialogBtn target) {
        // The control is its own search root because its children are inflated directly into it.
        this(target, target);
    }

    @UiThread
    public DialogBtn_ViewBinding(DialogBtn target, View source) {
        this.target = target;

        target.btnSure = Utils.findRequiredViewAsType(source, R.id.btn_sure, "field 'btnSure'", Button.class);
        target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DialogBtn target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind fail at the guard above.
        this.target = null;

        target.btnSure = null;
        target.tvCancel = null;
    }
}
