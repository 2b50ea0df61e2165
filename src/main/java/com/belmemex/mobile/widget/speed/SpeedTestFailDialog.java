/*
 * Offers a retry after a failed speed test. The sure button asks the manager to retry the failed
 * lines, opens a new SpeedTestDialog to follow that run and then closes. The cancel button only
 * closes, and the dismiss listener only logs.
 */
package com.belmemex.mobile.widget.speed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tordevio.core.log.LogUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.NonCancelableDialog;
import com.brivotra.shadowsocks.available.LineFperfManager;

public class SpeedTestFailDialog extends NonCancelableDialog implements DialogInterface.OnDismissListener {
    @BindView(R.id.dialog_button)
    DialogBtn dialogButton;

    public SpeedTestFailDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_speed_test_fail);
        ButterKnife.bind(this);
        setupButtons();
        setOnDismissListener(this);
    }

    private void setupButtons() {
        dialogButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i("click retry");
                // The retry is requested before the new progress dialog is shown; that dialog
                // registers for the result event in its own onCreate.
                LineFperfManager.getInstance().retryFailedLines();
                (new SpeedTestDialog(getContext())).show();
                // Dismissed after the new dialog is shown, so a dialog stays on screen during the
                // handoff.
                dismiss();

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtils.i("onDismiss");
    }
}
