/*
 * Provides an SMS code field with a send button that keeps a 60-second gap between code requests.
 * The last send time is stored in shared preferences, so a re-created view resumes the wait. A tap
 * or requestSmsCode sets the number, then checkAndSendCode chooses one path: stop early, post a
 * real-name grace event, send directly, or show a VerifyDialog and send with its captcha.
 * SendCodeCallback clears the pending flag, starts the countdown on success and passes the result
 * to the caller's callback, while CountdownTask ticks once a second on the main-thread handler
 * until the count reaches zero.
 */
package com.belmemex.mobile.widget.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.PriceFormatter;
import com.tordevio.core.util.SharedPrefsUtil;
import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.activity.BaseForNormalActivity;
import com.belmemex.mobile.data.BindGraceEvents;
import com.belmemex.mobile.entity.VertifyModel;
import com.belmemex.mobile.widget.user.verify.VerifyDialog;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.entity.RspSms;
import com.brivotra.shadowsocks.event.SmsCodeFailedEvent;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;

public class UserSmsCodeInput extends FrameLayout {
    /**
     * Only a successful send uses this value; the constructor's 1000 * 60 ms window is the same 60
     * seconds.
     */
    private final int RESEND_INTERVAL_SECONDS = 60;
    @BindView(R.id.et)
    EditText et;
    @BindView(R.id.tv_send_valid)
    TextView tvSendValid;

    /**
     * The handler is bound to the main looper so countdown ticks can update views directly;
     * onDetachedFromWindow clears its queue.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Remaining seconds of the wait; any value above zero blocks sending in both onViewClicked and
     * checkAndSendCode.
     */
    private int countdownSeconds = 0;
    /**
     * Set in sendCodeRequest and cleared in both SendCodeCallback branches, so taps are ignored
     * while a request is in flight.
     */
    private boolean smsRequestPending;
    private String phone;
    private String countryCode;
    /**
     * CountdownTask用来发送短信后倒数等待
     */
    class CountdownTask implements Runnable {
        @Override
        public void run() {
            // The count drops before it is checked: starting from 60, the sixtieth tick reaches 0,
            // shows the resend text and stops reposting.
            countdownSeconds--;
            LogUtils.i("countTime = " + countdownSeconds);
            if (countdownSeconds <= 0) {
                tvSendValid.setText(R.string.resend);
                tvSendValid.setTextColor(getResources().getColor(R.color.col_EEEEEE));
            } else {
                // Each tick schedules the next one a second later, so the chain ends only at zero
                // or when the handler queue is cleared.
                handler.postDelayed(this, 1000);
                refreshCountdownView();
            }
        }
    }

    /**
     * Shared-preferences key for the millisecond timestamp of the last successful send.
     */
    private static final String TIME_SEND_SMS_KEY = "TIME_SEND_SMS";

    public static final String ACTION_BINDING = "binding";
    private UserPhoneInput phoneInput;
    /**
     * Sent to the server with each code request; ACTION_BINDING also turns on the real-name grace
     * check.
     */
    private String action = "login";

    public UserSmsCodeInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserSmsCodeInput(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_user_valid_input, this);
        ButterKnife.bind(this);
        //判断发送验证码的逻辑.(两次发送验证码至少间隔一分钟)
        long timeSendSms = (long) SharedPrefsUtil.getValue(TIME_SEND_SMS_KEY, 0L);
        long currentGap = System.currentTimeMillis() - timeSendSms;
        if (currentGap < 1000 * 60) {
            // Example: a send 15,500 ms ago gives (60000 - 15500) / 1000 = 44 seconds, because
            // integer division drops the fraction; the label first changes on the tick one second
            // later.
            countdownSeconds = (int) (((1000 * 60) - currentGap) / 1000);
            handler.postDelayed(new CountdownTask(), 1000);
        }
    }

    /**
     * Lets the grace event be posted once per view instance; the next attempt goes on to send.
     */
    private boolean realnameGraceShown;

    /**
     * Any non-blank trimmed text passes, with no length check; blank input shows a toast and
     * returns false.
     */
    public boolean isSmsCodeFilled() {
        String s = et.getText().toString().trim();
        if (!TextUtils.isEmpty(s)) {
            return true;
        }
        LogUtils.i("phone too short = " + s);
        ToastUtils.showResToast(getContext(), R.string.warnning_sms_code);
        return false;
    }

    public String getSms() {
        return et.getText().toString().trim();
    }


    /**
     * Stores the number in fields that sendCodeRequest reads; on a later tap, a linked phone input
     * overrides them.
     */
    public void requestSmsCode(String cc, String phone, RequestManager.RequestCallback<RspBase> callback) {
        this.countryCode = cc;
        this.phone = phone;
        checkAndSendCode(callback);
    }

    private void checkAndSendCode(RequestManager.RequestCallback<RspBase> callback) {
        // An empty phone shows a toast and returns without calling the callback.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showResToast(R.string.warnning_phone);
            return;
        }
        // During the wait the caller gets onSuccess(null), so a callback must accept a null body.
        if (countdownSeconds > 0) {//在倒数计秒
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }

        // In binding mode with the grace flag cached, the first attempt only posts the event and
        // returns without calling the callback.
        if (ACTION_BINDING.equals(action)) {
            RspMisInfo misInfo = (RspMisInfo) RspBase.getCache(RspMisInfo.class);
            if (misInfo != null && misInfo.isRealnameGrace()) {
                if (!realnameGraceShown) {
                    EventBus.getDefault().post(new BindGraceEvents.RealnameGrace());
                    realnameGraceShown = true;
                    return;
                }
            }
        }

        // With no verify config or URL, an empty VertifyModel is sent; sendCodeRequest uses the
        // captcha-free endpoint when getCaptcha is empty.
        if (AppConfigManager.getInstance().getVerifyConfig() == null
                || AppConfigManager.getInstance().getVerifyConfig().data == null
                || PriceFormatter.isEmpty(AppConfigManager.getInstance().getVerifyConfig().data.verify_url)
        ) {//没有验证网址，可以直接发送验证码
            sendCodeRequest(new VertifyModel(), callback);
            return;

        }
        // A send happens only when the dialog returns a non-null model; otherwise the callback is
        // never called. After show, the context is cast to BaseForNormalActivity, so hosting this
        // view elsewhere throws ClassCastException.
        VerifyDialog verifyDialog = new VerifyDialog(getContext(), new VerifyDialog.VerifyListener() {
            @Override
            public void onVerified(VertifyModel vertifyModel) {
                if (vertifyModel != null) {
                    sendCodeRequest(vertifyModel, callback);
                }
            }
        });
        verifyDialog.show();
        ((BaseForNormalActivity) getContext()).dismissLoading();
    }

    class SendCodeCallback extends RequestManager.RequestCallback<RspSms> {
        RequestManager.RequestCallback<RspBase> callback;
        public SendCodeCallback(RequestManager.RequestCallback<RspBase> callback) {
            this.callback = callback;
        }

        @Override
        public void onError2(RequestError e) {
            // Clearing the flag lets the button accept taps again; the server message is shown as
            // a toast.
            smsRequestPending = false;
            if (callback != null) {
                callback.onError2(e);
            }
            ToastUtils.showAppText(e.getMsg());
        }

        @Override
        public void onSuccess(RspSms rspBase) {
            smsRequestPending = false;
            // Starts the 60-second wait and saves the time so the constructor can resume it; the
            // refresh shows "60s" at once, and the first tick shows "59s".
            countdownSeconds = RESEND_INTERVAL_SECONDS;
            SharedPrefsUtil.put(TIME_SEND_SMS_KEY, System.currentTimeMillis());
            refreshCountdownView();
            handler.postDelayed(new CountdownTask(), 1000);
            ToastUtils.showAppText(getContext().getString(R.string.sms_send_success));

            // A grace state of 1 updates the cached account info and starts a fresh getMisInfo
            // fetch with no callback.
            if (rspBase.realname_grace_state == 1) {
                LogUtils.i("realname_grace_state = 1");
                RspMisInfo misInfo = (RspMisInfo) RspBase.getCache(RspMisInfo.class);
                if (misInfo != null) {
                    misInfo.setRealnameGrace(rspBase.realname_grace_state);
                    misInfo.setCache();
                }
                ServerApi.getMisInfo(null);

            }

            if (callback != null) {
                callback.onSuccess(rspBase);
            }
        }
    }

    private void sendCodeRequest(VertifyModel vertifyModel, RequestManager.RequestCallback<RspBase> callback) {
        smsRequestPending = true;
        // The captcha value decides which of the two SMS endpoints is called.
        if (TextUtils.isEmpty(vertifyModel.getCaptcha())) {
            ServerApi.getSmsCode(countryCode, phone, action, new SendCodeCallback(callback));
        } else {
            ServerApi.getSmsCodeWithCaptcha(countryCode, phone, action, vertifyModel.getCaptcha(), new SendCodeCallback(callback));
        }
    }


    /**
     * 刷新发送验证码倒数
     */
    private void refreshCountdownView() {
        tvSendValid.setTextColor(getResources().getColor(R.color.user_text_gray));
        // Shows the remaining seconds in gray, for example "45s".
        tvSendValid.setText(countdownSeconds + "s");
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i("onDetachedFromWindow");
        // Drops queued ticks so a detached view is not updated; a new instance picks up the wait
        // from preferences.
        handler.removeCallbacksAndMessages(null);
    }

    @OnClick(R.id.tv_send_valid)
    public void onViewClicked() {
        // Ignores taps while counting down or while a request is pending, so no callback fires in that case.
        if (countdownSeconds > 0 || smsRequestPending) {//在倒数计秒
            return;
        }
        // A linked phone input gives its current country code and number on every tap.
        if (phoneInput != null) {
            countryCode = phoneInput.getCc();
            phone = phoneInput.getPhone();
        }
        // On the tap path only a failure has an effect, posting SmsCodeFailedEvent; success is a
        // no-op.
        checkAndSendCode(new RequestManager.RequestCallback<RspBase>() {
            @Override
            public void onError2(RequestError e) {
                EventBus.getDefault().post(new SmsCodeFailedEvent());
            }

            @Override
            public void onSuccess(RspBase rspBase) {

            }
        });


    }

    /**
     * Set this before sending, since it goes to the server and decides whether the grace check
     * runs.
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Links the input whose country code and number are read on each tap of the send button.
     */
    public void setPhone(UserPhoneInput phoneInput) {
        this.phoneInput = phoneInput;
    }
}
