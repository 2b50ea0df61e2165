/*
 * Handles the server reply to a scanned code. An error shows its message and closes the scanner; a
 * success asks the user to confirm a login for the device named in the reply. The dialog listeners
 * read both the scanned code and the activity through this object, which is how confirmation
 * reuses the scanned code.
 */
package com.belmemex.mobile.activity;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.entity.RspInitQR;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;

class QrLoginCallback extends RequestManager.RequestCallback<RspInitQR> {
    /**
     * Scanned text, later passed to confirmLogin by the confirm listener.
     */
    final String code;
    final QRScannerActivity activity;

    QrLoginCallback(QRScannerActivity activity, String code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onError2(RequestError error) {
        if (error != null && !TextUtils.isEmpty(error.getMsg())) {
            ToastUtils.showTextWithDuration(activity, error.getMsg(), Toast.LENGTH_SHORT);
        }
        activity.finish();
    }

    @Override
    public void onSuccess(RspInitQR rspInitQR) {
        // Any exception from building or showing the dialog is only printed, which leaves the
        // scanner open with no dialog.
        try {
            // Only a positive button is set, so back or an outside tap goes to the cancel
            // listener, which closes the scanner.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.qr_login_title)
                    .setMessage(activity.getString(R.string.qr_login_message, rspInitQR.device))
                    .setOnCancelListener(new QrLoginCancelListener(this))
                    .setPositiveButton(R.string.confirm, new QrLoginConfirmListener(this))
                    .create().
                    show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
