/*
 * Assigns UserInputPsw's four view fields from views found by id in a root view. Taps on the eye
 * icon go to onViewClicked and taps on the forget link go to onForgetClick. The one-argument
 * constructor uses the widget as its own root, so lookups search its inflated layout, and each
 * lookup throws if the id is missing or has the wrong type. unbind undoes both the fields and the
 * two listeners.
 */
package com.belmemex.mobile.widget.user;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class UserInputPsw_ViewBinding implements Unbinder {
    private UserInputPsw target;
    /**
     * Kept so unbind can detach the click listeners from the forget link and the eye icon.
     */
    private View viewForget;
    private View viewLock;

    @UiThread
    public UserInputPsw_ViewBinding(UserInputPsw userInputPsw) {
        this(userInputPsw, userInputPsw);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserInputPsw userInputPsw = this.target;
        if (userInputPsw == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target first makes any second unbind throw instead of touching cleared fields.
        this.target = null;
        userInputPsw.et = null;
        userInputPsw.ivLock = null;
        userInputPsw.tvForget = null;
        userInputPsw.llPsw = null;
        this.viewLock.setOnClickListener(null);
        this.viewLock = null;
        this.viewForget.setOnClickListener(null);
        this.viewForget = null;
    }

    @UiThread
    public UserInputPsw_ViewBinding(final UserInputPsw userInputPsw, View view) {
        this.target = userInputPsw;
        userInputPsw.et = Utils.findRequiredViewAsType(view, R.id.et, "field 'et'", EditText.class);
        View lockView = Utils.findRequiredView(view, R.id.iv_lock, "field 'ivLock' and method 'onViewClicked'");
        userInputPsw.ivLock = Utils.castView(lockView, R.id.iv_lock, "field 'ivLock'", ImageView.class);
        this.viewLock = lockView;
        // The debouncing listener filters rapid repeated taps before they reach the widget.
        lockView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                userInputPsw.onViewClicked();
            }
        });
        View forgetView = Utils.findRequiredView(view, R.id.tv_forget, "field 'tvForget' and method 'onForgetClick'");
        userInputPsw.tvForget = Utils.castView(forgetView, R.id.tv_forget, "field 'tvForget'", TextView.class);
        this.viewForget = forgetView;
        forgetView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                userInputPsw.onForgetClick();
            }
        });
        userInputPsw.llPsw = Utils.findRequiredViewAsType(view, R.id.ll_psw, "field 'llPsw'", LinearLayout.class);
    }
}
