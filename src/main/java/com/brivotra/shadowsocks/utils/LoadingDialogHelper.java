/*
 * Shows and dismisses a modal progress dialog.
 */
package com.brivotra.shadowsocks.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

public class LoadingDialogHelper {

    public static Dialog show(Activity activity, String message, boolean cancelable) {
        // Returns null without showing anything if the activity is missing or finishing; dismiss
        // accepts that null.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // A touch outside never closes the dialog; cancelable only decides whether Back can close
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
