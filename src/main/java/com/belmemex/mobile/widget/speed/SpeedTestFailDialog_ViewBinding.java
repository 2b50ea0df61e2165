/*
 * Binds the failure dialog's button pair from its window; unbind clears it and throws if called
 * again.
 */
package com.belmemex.mobile.widget.speed;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class SpeedTestFailDialog_ViewBinding implements Unbinder {
    private SpeedTestFailDialog target;

    @UiThread
    public SpeedTestFailDialog_ViewBinding(SpeedTestFailDialog target) {
        // Requires setContentView to have run, because the decor view is the search root.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SpeedTestFailDialog_ViewBinding(SpeedTestFailDialog target, View source) {
        this.target = target;

        // Throws, naming dialogButton, if dialog_button is missing or is not a DialogBtn.
        target.dialogButton = Utils.findRequiredViewAsType(source, R.id.dialog_button, "field 'dialogButton'", DialogBtn.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SpeedTestFailDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dialogButton = null;
    }
}
