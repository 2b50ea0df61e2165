/*
 * Binds the widget's et field to the EditText with id et in a given root view, and clears it again
 * on unbind. The one-argument constructor uses the widget itself as the root. Because unbind nulls
 * target first, a second call throws.
 */
package com.belmemex.mobile.widget.user;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class UserInputEmail_ViewBinding implements Unbinder {
    private UserInputEmail target;

    @UiThread
    public UserInputEmail_ViewBinding(UserInputEmail userInputEmail) {
        this(userInputEmail, userInputEmail);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserInputEmail userInputEmail = this.target;
        if (userInputEmail == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        userInputEmail.et = null;
    }

    @UiThread
    public UserInputEmail_ViewBinding(UserInputEmail userInputEmail, View view) {
        this.target = userInputEmail;
        userInputEmail.et = Utils.findRequiredViewAsType(view, R.id.et, "field 'et'", EditText.class);
    }
}
