/*
 * Base dialog using the privacy dialog style that, once created, ignores back-key cancels and taps
 * outside its window; subclasses must call super.onCreate to keep this behavior.
 */
package com.belmemex.mobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.belmemex.mobile.R;

public class NonCancelableDialog extends Dialog {
    public NonCancelableDialog(@NonNull Context context) {
        super(context, R.style.privacy_dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }
}
