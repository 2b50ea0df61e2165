/*
 * Closes the scanner when the login confirmation dialog is cancelled, reaching the activity
 * through the callback that built the dialog.
 */
package com.belmemex.mobile.activity;

import android.content.DialogInterface;

class QrLoginCancelListener implements DialogInterface.OnCancelListener {
    final QrLoginCallback callback;

    QrLoginCancelListener(QrLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        callback.activity.finish();
    }
}
