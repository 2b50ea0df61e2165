/*
 * Connects UserSmsCodeInput to its inflated layout. It looks up the code field and send button by
 * id, assigns them to the target's fields and routes button clicks to onViewClicked; unbind undoes
 * all of this.
 */
package com.belmemex.mobile.widget.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class UserSmsCodeInput_ViewBinding implements Unbinder {
    private UserSmsCodeInput target;

    /**
     * Keeps the button so unbind can remove its listener after the target's field has been
     * cleared.
     */
    private View viewTvSendValid;

    @UiThread
    public UserSmsCodeInput_ViewBinding(UserSmsCodeInput target) {
        this(target, target);
    }

    @UiThread
    public UserSmsCodeInput_ViewBinding(final UserSmsCodeInput target, View source) {
        this.target = target;

        View view;
        target.et = Utils.findRequiredViewAsType(source, R.id.et, "field 'et'", EditText.class);
        // findRequiredView throws if the id is missing, and the description string names the field
        // and method in the error.
        view = Utils.findRequiredView(source, R.id.tv_send_valid, "field 'tvSendValid' and method 'onViewClicked'");
        target.tvSendValid = Utils.castView(view, R.id.tv_send_valid, "field 'tvSendValid'", TextView.class);
        viewTvSendValid = view;
        // The debouncing listener drops rapid repeat clicks, so one burst of taps starts at most
        // one send.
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
        UserSmsCodeInput target = this.target;
        // A second unbind throws, because the target is set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.et = null;
        target.tvSendValid = null;

        viewTvSendValid.setOnClickListener(null);
        viewTvSendValid = null;
    }
}
