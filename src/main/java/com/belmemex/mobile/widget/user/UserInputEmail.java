/*
 * Email input field. validate() trims the text, checks it against EMAIL_PATTERN, and shows an
 * error toast when it is empty or does not match.
 */
package com.belmemex.mobile.widget.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tordevio.core.util.ToastUtils;
import com.tordevio.core.log.LogUtils;
import com.belmemex.mobile.R;

import java.util.regex.Pattern;

/**
 * 邮箱输入框
 */

public class UserInputEmail extends FrameLayout {
    @BindView(R.id.et)
    EditText et;

    public static Pattern EMAIL_PATTERN = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    private boolean valid;

    public UserInputEmail(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInputEmail(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_user_email_input, this);
        ButterKnife.bind(this);
    }

    public boolean validate() {
        final String email = et.getText().toString().trim();
        // Empty text is rejected before the pattern is tried, and the rejected value is logged
        // along with the toast.
        if (TextUtils.isEmpty(email) || !EMAIL_PATTERN.matcher(email).matches()) {
            LogUtils.i("email not matcher = "+email);
            ToastUtils.showResToast(getContext(), R.string.error_emailnotvalid);
            return false;
        }
        return true;
    }

    public String getText() {
        // Returns the same trimmed text validate() checked, so the login request gets it without
        // surrounding spaces.
        return et.getText().toString().trim();
    }

    public void setText(String text) {
        et.setText(text);
    }
}
