/*
 * Binds the banner's close icon and sends its clicks, through a debouncing listener, to
 * onViewClicked. unbind removes the listener and clears the field. A second unbind throws.
 */
package com.belmemex.mobile.widget.speed;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class SpeedTestBanner_ViewBinding implements Unbinder {
    private SpeedTestBanner target;

    private View closeView;

    @UiThread
    public SpeedTestBanner_ViewBinding(SpeedTestBanner target) {
        // The banner is its own search root because view_speed_test is inflated into it.
        this(target, target);
    }

    @UiThread
    public SpeedTestBanner_ViewBinding(final SpeedTestBanner target, View source) {
        this.target = target;

        View view;
        // The message names both the field and the method, since one view serves both bindings.
        view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClicked'");
        target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
        // Kept apart from target.ivClose so unbind can remove the listener after that field is
        // nulled.
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SpeedTestBanner target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivClose = null;

        // Removing the listener drops the anonymous class that refers to the banner.
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
