/*
 * Password entry widget. The constructor inflates the layout, binds the views, reads the UserInput
 * attributes for hint, background, forget link and email login, and limits input to 32 characters.
 * passwordHidden drives masking: updatePasswordVisibility applies it once after construction, and
 * onViewClicked flips it on each eye tap and reapplies the icon, typeface and transformation.
 * Callers read the text through getText after checking isPasswordValid. The forget link opens one
 * of two recovery screens, chosen by the email-login flag.
 */
package com.belmemex.mobile.widget.user;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.activity.EmailFindPwdActivity;
import com.belmemex.mobile.activity.ForgetActivity;

import java.util.regex.Pattern;

public class UserInputPsw extends FrameLayout {
    public static Pattern emailPattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    @BindView(R.id.et)
    EditText et;
    @BindView(R.id.iv_lock)
    ImageView ivLock;
    @BindView(R.id.ll_psw)
    LinearLayout llPsw;
    @BindView(R.id.tv_forget)
    TextView tvForget;
    /**
     * Background drawable id from psw_input_bg. A value of -1 means the attribute was absent, and
     * the layout's own background is kept.
     */
    private int bgRes;
    /**
     * Set once from is_email_login and read only by onForgetClick.
     */
    private boolean emailLogin;
    /**
     * True while the text is masked. It starts true in the constructor and only onViewClicked
     * changes it.
     */
    private boolean passwordHidden;

    public UserInputPsw(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * The hidden branch masks with a PasswordTransformationMethod and leaves the input type as it
     * is. The visible branch switches to the visible-password variation and removes the
     * transformation. Both branches reset the typeface to DEFAULT, so the font stays the same when
     * toggling.
     */
    private void updatePasswordVisibility() {
        if (this.passwordHidden) {
            this.ivLock.setImageResource(R.drawable.icon_eye_gray);
            this.et.setTypeface(Typeface.DEFAULT);
            this.et.setTransformationMethod(new PasswordTransformationMethod());
            return;
        }
        this.ivLock.setImageResource(R.drawable.icon_eye_green);
        this.et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        this.et.setTypeface(Typeface.DEFAULT);
        this.et.setTransformationMethod(null);
    }

    /**
     * Needs at least 6 characters, counted untrimmed so spaces count. For example, "abc12" fails,
     * logs length 5 and shows the warnning_psw toast. With the 32-character filter, valid input is
     * 6 to 32 characters long.
     */
    public boolean isPasswordValid() {
        String text = this.et.getText().toString();
        if (!TextUtils.isEmpty(text) && text.length() >= 6) {
            return true;
        }
        LogUtils.i("pwd too short, length = " + text.length());
        ToastUtils.showResToast(getContext(), R.string.warnning_psw);
        return false;
    }

    public String getText() {
        return this.et.getText().toString();
    }

    public UserInputPsw(@NonNull Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.emailLogin = false;
        LayoutInflater.from(context).inflate(R.layout.view_user_psw_input, this);
        ButterKnife.bind(this);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.UserInput);
        String hint = typedArray.getString(R.styleable.UserInput_hint);
        boolean showForget = typedArray.getBoolean(R.styleable.UserInput_is_forget_pwd, false);
        this.emailLogin = typedArray.getBoolean(R.styleable.UserInput_is_email_login, false);
        this.bgRes = typedArray.getResourceId(R.styleable.UserInput_psw_input_bg, -1);
        typedArray.recycle();
        if (TextUtils.isEmpty(hint)) {
            this.et.setHint(R.string.input_set_psw_tips);
        } else {
            this.et.setHint(hint);
        }
        int bg = this.bgRes;
        if (bg != -1) {
            this.llPsw.setBackgroundResource(bg);
        }
        this.passwordHidden = true;
        this.et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        this.ivLock.setVisibility(View.VISIBLE);
        // apply the initial masking once the view has been attached
        post(() -> updatePasswordVisibility());
        // This runs before the posted runnable above, so the typeface and transformation set there
        // are applied after this input-type change.
        this.et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // With the forget link shown, the eye icon is removed from layout, so the user
        // cannot unmask the field.
        if (showForget) {
            this.tvForget.setVisibility(View.VISIBLE);
            this.ivLock.setVisibility(View.GONE);
            return;
        }
        this.tvForget.setVisibility(View.GONE);
        this.ivLock.setVisibility(View.VISIBLE);
    }

    /**
     * Widgets marked for email login open email recovery; all others open the general forget
     * screen.
     */
    @OnClick({R.id.tv_forget})
    public void onForgetClick() {
        if (this.emailLogin) {
            EmailFindPwdActivity.start(getContext());
        } else {
            ForgetActivity.start(getContext());
        }
    }

    /**
     * Inverts passwordHidden, then applies the same two branches as updatePasswordVisibility. From
     * the initial true, the first tap shows the text with the green eye, and the second masks it
     * again with the gray eye.
     */
    @OnClick({R.id.iv_lock})
    public void onViewClicked() {
        boolean hidden = !this.passwordHidden;
        this.passwordHidden = hidden;
        if (hidden) {
            this.ivLock.setImageResource(R.drawable.icon_eye_gray);
            this.et.setTypeface(Typeface.DEFAULT);
            this.et.setTransformationMethod(new PasswordTransformationMethod());
            return;
        }
        this.ivLock.setImageResource(R.drawable.icon_eye_green);
        this.et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        this.et.setTypeface(Typeface.DEFAULT);
        this.et.setTransformationMethod(null);
    }

    /**
     * Text set here still passes through the length filter, so anything past 32 characters is cut.
     */
    public void setText(String text) {
        this.et.setText(text);
    }

    public void setHint(String hint) {
        this.et.setHint(hint);
    }
}
