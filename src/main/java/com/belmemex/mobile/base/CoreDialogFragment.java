/*
 * Sets outside-touch cancelling once in onCreateDialog and applies the other window settings in
 * onStart, when the dialog window exists. Subclasses only override the protected hooks. The
 * defaults give a dialog dimmed at 0.5, with no margin, that cancels on an outside tap.
 */
package com.belmemex.mobile.base;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * DialogFragment whose window follows the hooks subclasses override: cancel on an outside touch,
 * full screen, dim on/off and amount, and a side margin in dp.
 */
public class CoreDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside());
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // With no dialog or no window, the method leaves without changing anything.
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        if (isFullScreen()) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (getDialogMargin() > 0 && params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getDialogMargin(),
                    getResources().getDisplayMetrics());
            params.width = getResources().getDisplayMetrics().widthPixels - 2 * margin;
        }
        if (isDimEnabled()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            params.dimAmount = getDimAmount();
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Writing params back pushes the width, height and dim changes to the window.
        window.setAttributes(params);
    }

    protected boolean isCancelableOnTouchOutside() {
        return true;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isDimEnabled() {
        return true;
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    protected int getDialogMargin() {
        return 0;
    }
}
