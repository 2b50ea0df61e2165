/*
 * Reports a passed speed test and sends a mis-info request without a callback when it is created.
 * The sure button only closes the dialog. The cancel-side button opens the order list and then
 * closes.
 */
package com.belmemex.mobile.widget.speed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmemex.mobile.R;
import com.belmemex.mobile.activity.OrderListActivity;
import com.belmemex.mobile.widget.NonCancelableDialog;
import com.brivotra.shadowsocks.net.ServerApi;

public class SpeedTestSuccessDialog extends NonCancelableDialog {
    @BindView(R.id.dialog_button)
    DialogBtn dialogButton;

    public SpeedTestSuccessDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_speed_test_success);
        ButterKnife.bind(this);
        setupButtons();
        // With no callback passed, nothing here uses the response; SpeedTestDialog also calls its
        // own loadMisInfo right after showing this dialog.
        ServerApi.getMisInfo(null);
    }

    private void setupButtons() {
        dialogButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the order list from the dialog's context before dismissing.
                OrderListActivity.start(getContext());
                dismiss();
            }
        });
    }
}
