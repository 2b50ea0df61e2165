/*
 * Shows and edits the signed-in user's account details. onCreate reads the cached RspMisInfo,
 * fills the phone and id labels, and picks one of four email layouts from the server email, its
 * verified flag and an address saved locally under "loacl_bind_email". Clicks go through onClick
 * to the password screens, phone binding, a confirmed logout and two email requests. Both email
 * requests open the verify dialog on success, and the dialog's resend action chooses between them
 * from userInfo. The userInfo field is assigned only in onCreate.
 */
package com.belmemex.mobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tordevio.core.util.DeviceUtils;
import com.tordevio.core.util.SharedPrefsUtil;
import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.data.ReloadBannerEvent;
import com.belmemex.mobile.widget.MyTitleBar;
import com.belmemex.mobile.widget.dialog.EmailVertifyDialog;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.event.LoginStateEvent;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;
import com.brivotra.shadowsocks.user.BindUserManager;

import org.greenrobot.eventbus.EventBus;

public class UserInfoActivity extends BaseForNormalActivity implements View.OnClickListener {

    private TextView accountInfoView;
    private TextView transocksIdView;
    private EditText emailField;
    private TextView bindEmailView;
    private TextView bindPhoneView;
    private LinearLayout mailTipsLayout;

    /**
     * Built at the end of onCreate; both email request callbacks show it and set its address.
     */
    private EmailVertifyDialog emailVerifyDialog;
    /**
     * Cached account snapshot from onCreate. When it is null the email views keep their layout
     * defaults, and both the tips row and resend do nothing.
     */
    private RspMisInfo userInfo;

    public static void start(Context context) {
        // A null context is ignored without starting anything.
        if (context == null) return;
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Local logout happens on both outcomes; only success also posts ReloadBannerEvent and closes the screen.
     */
    private void logout() {
        // Both callbacks dismiss this loader.
        showLoadingWithResId(R.string.pending, false);
        ServerApi.logout(new RequestManager.RequestCallback<RspBase>() {
            @Override
            public void onError2(RequestError error) {
                dismissLoading();
                BindUserManager.getInstance().logout();
            }

            @Override
            public void onSuccess(RspBase data) {
                BindUserManager.getInstance().logout();
                dismissLoading();
                EventBus.getDefault().post(new ReloadBannerEvent());

                UserInfoActivity.this.finish();
            }
        });
    }

    private void sendVerifyEmail() {
        // Same checks as bindEmail: empty input shows the input prompt, an address rejected by
        // isValidEmail shows the invalid message, and no request is sent.
        if (TextUtils.isEmpty(emailField.getText().toString())) {
            ToastUtils.showAppText(getString(R.string.input_email));
            return;
        }
        if (!DeviceUtils.isValidEmail(emailField.getText().toString())) {
            ToastUtils.showAppText(getString(R.string.error_emailnotvalid));
            return;
        }

        showLoading();
        // The address comes from the field, not from userInfo.email. In every state that reaches
        // this method, onCreate or bindEmail has already filled the field and disabled it.
        ServerApi.sendEmail(emailField.getText().toString(), new RequestManager.RequestCallback<RspBase>() {
            @Override
            public void onError2(RequestError error) {
                dismissLoading();
                if (null != error) {
                    ToastUtils.showAppText(error.getMsg());
                    // For these two server codes the tips row is hidden and LoginStateEvent(false) is
                    // posted. Other errors only show the message.
                    if (error.getCode() == 40011
                            || error.getCode() == 40052) {

                        EventBus.getDefault().post(new LoginStateEvent(false));
                        mailTipsLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSuccess(RspBase data) {
                dismissLoading();
                // A response whose isSuccess is false only dismisses the loader and shows no
                // message.
                if (data != null && data.isSuccess()) {
                    emailVerifyDialog.show();
                    emailVerifyDialog.setEmail(emailField.getText().toString());
                }
            }
        });
    }

    private void bindEmail() {
        if (TextUtils.isEmpty(emailField.getText().toString())) {
            ToastUtils.showAppText(getString(R.string.input_email));
            return;
        }

        if (!DeviceUtils.isValidEmail(emailField.getText().toString())) {
            ToastUtils.showAppText(getString(R.string.error_emailnotvalid));
            return;
        }

        showLoading();
        ServerApi.bindEmail(emailField.getText().toString(), new RequestManager.RequestCallback<RspBase>() {
            @Override
            public void onError2(RequestError error) {
                dismissLoading();
                if (null != error) {
                    ToastUtils.showAppText(error.getMsg());
                }
            }

            @Override
            public void onSuccess(RspBase data) {
                dismissLoading();
                if (data != null && data.isSuccess()) {
                    // The saved copy lets onCreate restore the locked field and tips row on later
                    // visits while the cached server email is still empty.
                    SharedPrefsUtil.put("loacl_bind_email", emailField.getText().toString());

                    // Applies the same layout onCreate uses for an unverified email: field locked,
                    // bind button hidden, tips row shown.
                    emailField.setEnabled(false);
                    bindEmailView.setVisibility(View.GONE);
                    mailTipsLayout.setVisibility(View.VISIBLE);

                    emailVerifyDialog.show();
                    emailVerifyDialog.setEmail(emailField.getText().toString());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked, so any child screen that returns RESULT_OK also closes this
        // one.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_change) {
            // The cache is read again here, so the choice uses the current cache rather than the
            // snapshot taken in onCreate.
            RspMisInfo userInfo = (RspMisInfo) RspBase.getCache(RspMisInfo.class);

            // With no cache, or when password_setup is false, the user goes to set a password;
            // otherwise to change it.
            if (userInfo == null || !userInfo.password_setup) {
                BindPwdActivity.start(this);
            } else {
                ChangePswActivity.start(this);
            }
        } else if (v.getId() == R.id.btn_exit) {
            // Logout runs only from the confirm button; cancel just dismisses the dialog.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.quit_account))
                    .setMessage(getString(R.string.logout_tips))
                    .setPositiveButton(getString(R.string.quit_login), (dialogInterface, i) -> {
                        UserInfoActivity.this.logout();
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
        } else if (v.getId() == R.id.tv_bind) {
            bindEmail();
        } else if (v.getId() == R.id.tv_bind_phone) {
            BindPhoneActivity.start(this);
        } else if (v.getId() == R.id.ll_mail_tips) {
            // With no local or server email and not verified, the field's address is bound; with
            // either email present and unverified, verification is resent; if verified or userInfo
            // is null, nothing happens.
            String localEmail = (String) SharedPrefsUtil.getValue("loacl_bind_email", "");
            if (userInfo != null && TextUtils.isEmpty(localEmail) && TextUtils.isEmpty(userInfo.email) && !userInfo.email_verified) {
                bindEmail();
            } else if (userInfo != null && (!TextUtils.isEmpty(localEmail) || !TextUtils.isEmpty(userInfo.email)) && !userInfo.email_verified) {
                sendVerifyEmail();
            }
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info);

        MyTitleBar titleBar = (MyTitleBar) findViewById(R.id.title_bar);
        titleBar.setOnMyTitleBarListener(new MyTitleBar.TitleBarListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onRightClick(View rightView) {

            }
        });

        accountInfoView = (TextView) findViewById(R.id.tv_account_info);
        transocksIdView = (TextView) findViewById(R.id.tv_transcoks_id);
        emailField = (EditText) findViewById(R.id.et_mail);
        bindEmailView = (TextView) findViewById(R.id.tv_bind);
        bindPhoneView = (TextView) findViewById(R.id.tv_bind_phone);
        mailTipsLayout = (LinearLayout) findViewById(R.id.ll_mail_tips);

        findViewById(R.id.tv_change).setOnClickListener(this);
        findViewById(R.id.btn_exit).setOnClickListener(this);
        bindPhoneView.setOnClickListener(this);
        bindEmailView.setOnClickListener(this);
        mailTipsLayout.setOnClickListener(this);

        // If the cache is null, every branch below is skipped.
        userInfo = (RspMisInfo) RspBase.getCache(RspMisInfo.class);
        if (userInfo != null) {

            if (!TextUtils.isEmpty(userInfo.phone)) {
                // The calling code and number are joined with no separator, e.g. cc "44" and phone
                // "7700" display "447700".
                accountInfoView.setText(userInfo.cc + userInfo.phone);
            } else {
                accountInfoView.setText(getString(R.string.not_bind_phone));
                bindPhoneView.setVisibility(View.VISIBLE);
            }
            transocksIdView.setText("" + userInfo.transocks_id);

            String localEmail = (String) SharedPrefsUtil.getValue("loacl_bind_email", "");

            // Checked in order: a verified server email locks the field and hides the tips; an
            // unverified server email locks it and shows the tips; only a local email locks the
            // field with that address and shows the tips; no email leaves the field editable with
            // the bind button. The local email is ignored whenever a server email exists.
            if (!TextUtils.isEmpty(userInfo.email) && userInfo.email_verified) {
                emailField.setText(userInfo.email);
                emailField.setEnabled(false);
                bindEmailView.setVisibility(View.GONE);
                mailTipsLayout.setVisibility(View.GONE);

            } else if (!TextUtils.isEmpty(userInfo.email) && !userInfo.email_verified) {
                emailField.setText(userInfo.email);
                emailField.setEnabled(false);
                bindEmailView.setVisibility(View.GONE);
                mailTipsLayout.setVisibility(View.VISIBLE);

            } else if (TextUtils.isEmpty(userInfo.email) && !TextUtils.isEmpty(localEmail)) {
                emailField.setText(localEmail);
                emailField.setEnabled(false);
                bindEmailView.setVisibility(View.GONE);
                mailTipsLayout.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(userInfo.email) && TextUtils.isEmpty(localEmail)) {
                emailField.setEnabled(true);
                bindEmailView.setVisibility(View.VISIBLE);
                mailTipsLayout.setVisibility(View.GONE);
            }
        }

        emailVerifyDialog = new EmailVertifyDialog(this, new EmailVertifyDialog.ResendListener() {
            @Override
            public void onResend() {
                // Unlike the tips row, this ignores the locally saved email. After a local bind
                // while the server email is still empty, resend calls bindEmail again rather than
                // sendVerifyEmail.
                if (userInfo != null && TextUtils.isEmpty(userInfo.email) && !userInfo.email_verified) {
                    bindEmail();
                } else if (userInfo != null && !TextUtils.isEmpty(userInfo.email) && !userInfo.email_verified) {
                    sendVerifyEmail();
                }
            }
        });

    }
}
