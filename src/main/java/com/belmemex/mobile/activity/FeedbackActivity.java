/*
 * Reads the feedback text and the contact, both trimmed, and refuses to send when the text is
 * empty. Otherwise it shows a non-cancelable loading dialog and posts a ReqFeedback. Success
 * dismisses the dialog, shows a toast and finishes. An error keeps the screen open with the typed
 * text so the user can send again.
 */
package com.belmemex.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.entity.ReqFeedback;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;

/**
 * Feedback form: the text and an optional contact go to the server through ServerApi.feedback;
 * the screen closes once the server has taken it.
 */
public class FeedbackActivity extends BaseForNormalActivity {
    private EditText contentEdit;
    private EditText contactEdit;

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ForgetActivity.initTitleBar(this);
        contentEdit = findViewById(R.id.et_content);
        contactEdit = findViewById(R.id.et_contact);
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        // Trimming first means input made only of spaces counts as empty: "   " becomes "" and
        // triggers the feedback_empty toast.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showText(this, getString(R.string.feedback_empty));
            return;
        }
        showLoadingWithText(getString(R.string.loading), false);
        // The contact is trimmed but not checked, so an empty string is sent when that field is
        // left blank.
        ServerApi.feedback(new ReqFeedback(content, contactEdit.getText().toString().trim()),
                new RequestManager.RequestCallback<RspBase>() {
                    @Override
                    public void onSuccess(RspBase data) {
                        dismissLoading();
                        // Unlike the account screens, these toasts use showText with the activity
                        // as context.
                        ToastUtils.showText(FeedbackActivity.this, getString(R.string.feedback_success));
                        finish();
                    }

                    @Override
                    public void onError2(RequestError error) {
                        dismissLoading();
                        // An error without a message just dismisses the dialog, with no toast.
                        if (error != null && !TextUtils.isEmpty(error.getMsg())) {
                            ToastUtils.showText(FeedbackActivity.this, error.getMsg());
                        }
                    }
                });
    }
}
