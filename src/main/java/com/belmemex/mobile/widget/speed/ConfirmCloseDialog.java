/*
 * Asks the user to confirm closing the speed-test boost offer. After binding, the tip text is
 * filled in with the experience plan's gift days. The sure button only dismisses the dialog. The
 * cancel-side button sends an "ignore" request, turns boost off locally, announces the change and
 * then dismisses.
 */
package com.belmemex.mobile.widget.speed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tordevio.core.util.ResUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.NonCancelableDialog;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.event.FperfResultEvent;

import org.greenrobot.eventbus.EventBus;

public class ConfirmCloseDialog extends NonCancelableDialog {
    @BindView(R.id.dialog_button)
    DialogBtn dialogButton;
    @BindView(R.id.tv_cancel_tips)
    TextView tvCancelTips;

    public ConfirmCloseDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_close);
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {
        // Reads gift_days straight from getExpPlan(), so an experience plan must already be loaded
        // when this dialog is created.
        tvCancelTips.setText(ResUtils.getString(R.string.speed_test_cancel_tips, AppConfigManager.getInstance().getExpPlan().gift_days));
        // The first listener goes to the sure button and the second to the cancel text, in the
        // order DialogBtn.setClickListener takes them.
        dialogButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent without a callback, then boost is turned off locally, and
                // BoostChanged is posted so subscribers can re-read the flag before the dialog
                // closes.
                AppConfigManager.getInstance().requestExpPlan("ignore", null);
                AppConfigManager.getInstance().setBoostEnabled(false);
                EventBus.getDefault().post(new FperfResultEvent.BoostChanged());
                dismiss();
            }
        });
    }
}
