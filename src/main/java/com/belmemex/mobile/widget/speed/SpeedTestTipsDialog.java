/*
 * Shows a dialog with the gift days of the current plan and two button actions: one resets the
 * line test and opens a new SpeedTestDialog, the other only closes. onCreate must set the layout
 * and bind the views before a() fills them.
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
import com.brivotra.shadowsocks.available.LineFperfManager;
import com.brivotra.shadowsocks.account.AppConfigManager;

public class SpeedTestTipsDialog extends NonCancelableDialog {
    @BindView(R.id.dialog_button)
    DialogBtn dialogButton;

    @BindView(R.id.tv_gift)
    TextView mTvGift;

    public SpeedTestTipsDialog(@NonNull Context context) {
        super(context);
    }

    private void a() {
        // The gift day count is read once, from the plan AppConfigManager holds when the dialog is
        // created, and the text is not set again afterwards.
        mTvGift.setText(ResUtils.getString(R.string.speed_test_plan_tips_3,
                        AppConfigManager.getInstance().getExpPlan().gift_days));
        dialogButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Test lines are reset before the replacement dialog is shown, and this dialog is
                // dismissed only after show() has been called on the new one.
                LineFperfManager.getInstance().resetTestLines();
                SpeedTestDialog dialog = new SpeedTestDialog(getContext());
                dialog.show();
                dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_speed_test_tips);
        // Binding must follow setContentView, because the bound views exist only once the layout
        // is inflated.
        ButterKnife.bind(this);
        a();
    }
}
