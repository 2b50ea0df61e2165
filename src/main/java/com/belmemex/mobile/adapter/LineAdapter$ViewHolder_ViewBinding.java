/*
 * Binds LineAdapter.ViewHolder's check image, name and delay text to their views by id. unbind
 * nulls the three fields only once; a second call throws because the stored target has already
 * been cleared.
 */
package com.belmemex.mobile.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class LineAdapter$ViewHolder_ViewBinding implements Unbinder {
    private LineAdapter.ViewHolder target;

    @UiThread
    public LineAdapter$ViewHolder_ViewBinding(LineAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the row or the view has another type; the
        // quoted text names the field in the message.
        target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.delay = Utils.findRequiredViewAsType(source, R.id.delay, "field 'delay'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LineAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.check = null;
        target.name = null;
        target.delay = null;
    }
}
