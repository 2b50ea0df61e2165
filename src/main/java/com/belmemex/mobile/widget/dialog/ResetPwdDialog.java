/*
 * Shows a dialog that asks for a new password twice and hands it to a listener. onCreate sets the
 * layout, binds the four views through ButterKnife and only then attaches click handlers, because
 * those handlers read the bound fields. Confirm runs its checks in order: length of the first
 * entry, presence of the second, then equality. It stops at the first failure with a toast, and on
 * success it reports to the listener, if one is set, and dismisses.
 */
package com.belmemex.mobile.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;

public class ResetPwdDialog extends Dialog {

    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_pwd_again)
    EditText etPwdAgain;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    public ResetPwdDialog(@NonNull Context context) {
        super(context, R.style.reset_pwd_dialog);
    }

    @SuppressLint("SetTextI18n")
    private void bindClickListeners() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first entry is length-checked; the second must then be non-empty and
                // equal, which forces the same length.
                if (!validatePassword(etPwd.getText().toString())) return;

                if (TextUtils.isEmpty(etPwdAgain.getText().toString())) {
                    ToastUtils.showAppText(getContext().getResources().getString(R.string.input_new_pwd_again));
                    return;
                }

                if (!etPwd.getText().toString().equals(etPwdAgain.getText().toString())) {
                    ToastUtils.showAppText(getContext().getResources().getString(R.string.pwd_match_tips));
                    return;
                }

                if (confirmListener != null) confirmListener.onPwdConfirmed(etPwd.getText().toString());
                dismiss();
            }
        });
    }

    /**
     * Fails for null, empty or fewer than six characters: "abc12" (length 5) is rejected with a
     * toast, "abc123" (length 6) passes. Being public, any caller also triggers the toast on
     * failure.
     */
    public boolean validatePassword(String pwd) {
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            LogUtils.i("pwd too short, length = " + (pwd == null ? 0 : pwd.length()));
            ToastUtils.showResToast(getContext(), R.string.warnning_psw);
            return false;
        }
        return true;
    }

    public interface PwdConfirmListener {
        void onPwdConfirmed(String password);
    }

    /**
     * May stay null; confirm then only dismisses without reporting the password.
     */
    private PwdConfirmListener confirmListener;

    public void setConfirmListener(PwdConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reset_pwd);
        ButterKnife.bind(this);
        bindClickListeners();
    }
}
