/*
 * Connects UserSmsTips to its layout: it assigns the tips text view to the target and routes its
 * clicks to onViewClicked through a debouncing listener; unbind undoes both steps.
 */
package com.belmemex.mobile.widget.user;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class UserSmsTips_ViewBinding implements Unbinder {
    private UserSmsTips target;

    /**
     * Kept so unbind can remove the listener after the target's field has been cleared.
     */
    private View viewTvSmsTips;

    @UiThread
    public UserSmsTips_ViewBinding(UserSmsTips target) {
        this(target, target);
    }

    @UiThread
    public UserSmsTips_ViewBinding(final UserSmsTips target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout has no view with this id.
        view = Utils.findRequiredView(source, R.id.tv_sms_tips, "field 'tvSmsTips' and method 'onViewClicked'");
        target.tvSmsTips = Utils.castView(view, R.id.tv_sms_tips, "field 'tvSmsTips'", TextView.class);
        viewTvSmsTips = view;
        // The debouncing listener drops rapid repeat clicks, so a quick double tap opens the web
        // screen once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UserSmsTips target = this.target;
        // The target is set to null on the first call, so a second unbind throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvSmsTips = null;

        viewTvSmsTips.setOnClickListener(null);
        viewTvSmsTips = null;
    }
}
