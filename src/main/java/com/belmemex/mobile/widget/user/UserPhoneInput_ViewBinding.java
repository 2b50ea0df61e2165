/*
 * Finds UserPhoneInput's four views by id in a root view and assigns them to its fields. Taps on
 * the phone header go to onViewClicked, which opens the country picker. With the one-argument
 * constructor the widget is its own root. unbind nulls the fields and the header's listener, and a
 * second call throws.
 */
package com.belmemex.mobile.widget.user;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class UserPhoneInput_ViewBinding implements Unbinder {
    private UserPhoneInput target;
    /**
     * The header row, kept so unbind can remove its click listener.
     */
    private View viewPhoneHead;

    @UiThread
    public UserPhoneInput_ViewBinding(UserPhoneInput userPhoneInput) {
        this(userPhoneInput, userPhoneInput);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserPhoneInput userPhoneInput = this.target;
        if (userPhoneInput == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first is what makes a repeated unbind fail fast.
        this.target = null;
        userPhoneInput.llPhoneHead = null;
        userPhoneInput.et = null;
        userPhoneInput.line = null;
        userPhoneInput.tvPhoneHead = null;
        this.viewPhoneHead.setOnClickListener(null);
        this.viewPhoneHead = null;
    }

    @UiThread
    public UserPhoneInput_ViewBinding(final UserPhoneInput userPhoneInput, View view) {
        this.target = userPhoneInput;
        View phoneHeadView = Utils.findRequiredView(view, R.id.ll_phone_head, "field 'llPhoneHead' and method 'onViewClicked'");
        userPhoneInput.llPhoneHead = Utils.castView(phoneHeadView, R.id.ll_phone_head, "field 'llPhoneHead'", LinearLayout.class);
        this.viewPhoneHead = phoneHeadView;
        phoneHeadView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                userPhoneInput.onViewClicked();
            }
        });
        userPhoneInput.et = Utils.findRequiredViewAsType(view, R.id.et, "field 'et'", EditText.class);
        // Bound as a plain View with no type check, matching the field's type.
        userPhoneInput.line = Utils.findRequiredView(view, R.id.line, "field 'line'");
        userPhoneInput.tvPhoneHead = Utils.findRequiredViewAsType(view, R.id.tv_phone_head, "field 'tvPhoneHead'", TextView.class);
    }
}
