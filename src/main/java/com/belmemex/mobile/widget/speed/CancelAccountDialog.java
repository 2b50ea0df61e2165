/*
 * Shows a dialog that deletes the user's account only after they type a fixed keyword. Once
 * onCreate has bound the layout, the confirm button checks the typed text against that keyword. On
 * a match it calls the server, and on success it logs the local user out, closes the dialog and
 * finishes the hosting screen. A mismatch or a server error only shows a toast and leaves the
 * dialog open.
 */
package com.belmemex.mobile.widget.speed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.NonCancelableDialog;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;
import com.brivotra.shadowsocks.user.BindUserManager;

public class CancelAccountDialog extends NonCancelableDialog implements DialogInterface.OnDismissListener {
    @BindView(R.id.ed_confirm)
    EditText edConfirm;

    /**
     * Compared against the trimmed input with equals, so "  DELETE " passes but "delete" does not,
     * because the check is case-sensitive.
     */
    final String confirmKeyword = "DELETE";

    @BindView(R.id.iv_close)
    ImageView ivClose;

    @BindView(R.id.btn_confirm)
    Button btn_confirm;

    /**
     * Kept for the success callback, which casts it to Activity and finishes it, so the dialog
     * must be built with an Activity context.
     */
    Context context;

    public CancelAccountDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_account);
        // Must follow setContentView, because binding looks up the annotated views in the content
        // that was just set.
        ButterKnife.bind(this);
        setupViews();
        setOnDismissListener(this);
    }

    private void setupViews() {

    }


    @OnClick(R.id.iv_close)
    public void onTvCancelClicked() {
        dismiss();
    }

    @OnClick(R.id.btn_confirm)
    public void onTvSureClicked() {
        LogUtils.i("onTvSureClicked to cancel account code = " + edConfirm.getText().toString());
        if (confirmKeyword.equals(edConfirm.getText().toString().trim())) {
            ServerApi.cancelAccount(new RequestManager.RequestCallback<RspBase>() {
                @Override
                public void onSuccess(RspBase rspBase) {
                    // Reached only after the server accepts the request; the local logout comes
                    // before the dialog and the activity are closed.
                    BindUserManager.getInstance().logout();
                    ToastUtils.showResToast(R.string.cancel_account_success);
                    dismiss();
                    ((Activity) context).finish();
                }

                @Override
                public void onError2(RequestError error) {
                    // On failure the dialog stays open so the keyword can be submitted again, and
                    // the server's message is shown unchanged.
                    ToastUtils.showAppText(error.getMsg());
                }
            });
        } else {
            // A wrong or empty keyword never reaches the server; it only produces this toast.
            ToastUtils.showResToast(R.string.summit_fail_tips);
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

}
