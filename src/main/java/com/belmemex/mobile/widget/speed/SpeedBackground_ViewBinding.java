/*
 * Assigns the header image found inside a SpeedBackground to its field and clears it on unbind,
 * which may run only once.
 */
package com.belmemex.mobile.widget.speed;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class SpeedBackground_ViewBinding implements Unbinder {
    private SpeedBackground target;

    @UiThread
    public SpeedBackground_ViewBinding(SpeedBackground target) {
        // The layout is its own search root because the header is inflated into it.
        this(target, target);
    }

    @UiThread
    public SpeedBackground_ViewBinding(SpeedBackground target, View source) {
        this.target = target;

        // Throws, naming ivHeader, if iv_header is missing or is not an ImageView.
        target.ivHeader = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'ivHeader'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SpeedBackground target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivHeader = null;
    }
}
