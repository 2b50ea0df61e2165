/*
 * Binds a SettingActivity to its views. The constructor looks up a required image view and a
 * clickable row by id, keeps the row, and attaches a debouncing listener that forwards taps to the
 * activity's onViewClicked. unbind undoes this only once: it nulls the activity's field and
 * detaches the listener, and a second call throws because target has already been cleared.
 */
package com.belmemex.mobile.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    private View clickView;

    @UiThread
    public SettingActivity_ViewBinding(SettingActivity activity) {
        // The one-argument form searches the window's decor view, so the content view must already
        // be set or the required lookups fail.
        this(activity, activity.getWindow().getDecorView());
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivUdp = null;

        // The listener is removed along with the reference so the row no longer holds the activity
        // through its click handler.
        clickView.setOnClickListener(null);
        clickView = null;
    }

    @UiThread
    public SettingActivity_ViewBinding(final SettingActivity target, View source) {
        this.target = target;

        target.ivUdp = Utils.findRequiredViewAsType(source, R.id.iv_udp, "field 'ivUdp'", ImageView.class);
        clickView = Utils.findRequiredView(source, R.id.rl_vpn, "method 'onViewClicked'");
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }
}
