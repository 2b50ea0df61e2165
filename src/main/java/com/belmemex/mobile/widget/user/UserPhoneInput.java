/*
 * Phone number field with a calling-code label. The constructor fills the label from
 * CallingCodeManager's selected country, or with +86 when none is selected, and limits the number
 * to 15 characters. The widget is registered on the default EventBus only while attached to a
 * window, so a CountryCodeEvent can replace the label only during that time. onAttachedToWindow
 * and onDetachedFromWindow keep registration and unregistration paired. getCc and getPhone return
 * trimmed text for callers that build a login request.
 */
package com.belmemex.mobile.widget.user;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.belmemex.mobile.activity.CountryCodeActivity;
import com.belmemex.mobile.data.CountryCodeEvent;
import com.belmemex.mobile.payment.CallingCodeManager;
import com.brivotra.shadowsocks.entity.RspCallingCode;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Phone entry with a calling-code header. Tapping the header opens the country picker, and a
 * CountryCodeEvent sets the code shown.
 */
public class UserPhoneInput extends FrameLayout {
    public static Pattern emailPattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    @BindView(R.id.et)
    EditText et;
    @BindView(R.id.line)
    View line;
    @BindView(R.id.ll_phone_head)
    LinearLayout llPhoneHead;
    @BindView(R.id.tv_phone_head)
    TextView tvPhoneHead;

    public UserPhoneInput(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Checks only that the trimmed number is non-empty; there is no format or length check. For
     * example, "   " trims to "", logs, shows the warnning_phone toast and returns false.
     */
    public boolean isPhoneValid() {
        String phone = this.et.getText().toString().trim();
        if (!TextUtils.isEmpty(phone)) {
            return true;
        }
        LogUtils.i("phone too short = " + phone);
        ToastUtils.showResToast(getContext(), R.string.warnning_phone);
        return false;
    }

    /**
     * Returns the label text, which after a picker selection is whatever label the last
     * CountryCodeEvent carried.
     */
    public String getCc() {
        return this.tvPhoneHead.getText().toString().trim();
    }

    public String getPhone() {
        return this.et.getText().toString().trim();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread, which the TextView update needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCodeSelect(CountryCodeEvent event) {
        this.tvPhoneHead.setText(event.label);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.ll_phone_head})
    public void onViewClicked() {
        CountryCodeActivity.start(getContext());
    }

    /**
     * Changes nothing unless both values are non-empty. For example, ("+1", "") leaves the current
     * code and number as they are.
     */
    public void setPhone(String cc, String phone) {
        if (!TextUtils.isEmpty(cc) && !TextUtils.isEmpty(phone)) {
            this.tvPhoneHead.setText(cc);
            this.et.setText(phone);
        }
    }

    public UserPhoneInput(@NonNull Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        LayoutInflater.from(context).inflate(R.layout.view_user_phone_input, this);
        ButterKnife.bind(this);
        // setFilters replaces any filters declared in the layout.
        this.et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        RspCallingCode.Country selectedCountry = CallingCodeManager.getInstance().getSelectedCountry();
        if (selectedCountry != null) {
            this.tvPhoneHead.setText(selectedCountry.getCalling_code());
        } else {
            this.tvPhoneHead.setText("+86");
        }
    }
}
