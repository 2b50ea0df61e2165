/*
 * Non-cancelable upgrade prompt with a buy button and a close icon, wired through ButterKnife
 * bindings. Creating it calls UpgradeReporter.enable(). Buying marks the report paid and opens the
 * purchase activity named in ClientConstants. Closing marks it free and reports the upgrade as not
 * taken. Both paths then dismiss, and the dismiss listener only logs.
 */
package com.belmemex.mobile.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tordevio.core.log.LogUtils;
import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.ClientConstants;
import com.brivotra.shadowsocks.logupload.UpgradeReporter;

public class UpgradeDialog extends NonCancelableDialog implements DialogInterface.OnDismissListener {
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.btn_buy)
    Button btnBuy;

    public UpgradeDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Called once per onCreate, after binding; it only enables the UpgradeReporter singleton.
     */
    private void releaseServiceState() {
        UpgradeReporter.getInstance().enable();
    }

    @OnClick(R.id.btn_buy)
    public void onBtnBuyClicked() {
        // Marked paid before the purchase activity is started.
        UpgradeReporter.getInstance().markPaid();
        // The target activity class is read from ClientConstants at click time.
        Intent intent = new Intent(getContext(), ClientConstants.purchaseActivityClass);
        getContext().startActivity(intent);
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upgrade);
        ButterKnife.bind(this);

        releaseServiceState();

        this.setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtils.i( "onDismiss");
    }

    @OnClick(R.id.iv_close)
    public void onIvCloseClicked() {
        // markFree returns the reporter, so reportUpgrade can be chained; the close path passes
        // false.
        UpgradeReporter.getInstance()
                .markFree()
                .reportUpgrade(false);
        this.dismiss();
    }
}
