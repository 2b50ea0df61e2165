/*
 * Runs the login confirmation when the dialog's positive button is pressed, passing the callback's
 * scanned code to the activity's confirmLogin, which then closes the screen.
 */
package com.belmemex.mobile.activity;

import android.content.DialogInterface;

class QrLoginConfirmListener implements DialogInterface.OnClickListener {
    final QrLoginCallback callback;

    QrLoginConfirmListener(QrLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.activity.confirmLogin(callback.code);
    }
}
