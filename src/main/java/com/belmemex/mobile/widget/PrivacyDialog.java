/*
 * Shows a privacy statement that the user must accept or reject: rejecting exits the process,
 * while accepting notifies an AgreeListener and dismisses. The statement text gets two green
 * clickable ranges that open the privacy and terms pages in AppWebActivity. When the dialog is
 * shown, a Timer thread ticks once a second and posts to a main-thread Handler. The Handler writes
 * the remaining seconds into the agree button and, when it reads a count of zero, accepts and
 * dismisses just as a tap on agree would. Every dismissal cancels the timer and drops pending
 * Handler messages.
 */
package com.belmemex.mobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.DeviceUtils;
import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.ui.activity.AppWebActivity;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.connection.ServerUrlManager;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 隐私策略声明
 */
public class PrivacyDialog extends Dialog implements DialogInterface.OnDismissListener {

    /**
     * Notified on acceptance, from either the agree button or the countdown; if it is null,
     * accepting only dismisses.
     */
    AgreeListener agreeListener;
    /**
     * Set in onCreate; the Handler writes the countdown label into it, and messages only arrive
     * after the dialog is shown.
     */
    TextView agreeText;
    /**
     * Decremented on the Timer thread once per tick and read on the main thread when a message is
     * handled.
     */
    private int countdownSeconds = 10;
    /**
     * Created lazily by startCountdown and set back to null once cancelled, either by the Handler
     * at zero or by onDismiss.
     */
    private Timer countdownTimer;

    /**
     * Bound to the main looper because TimerTask.run executes on the Timer's background thread,
     * and views may only be changed on the main thread.
     */
    private Handler countdownHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The count is read at handling time, not at send time: a message sent while the count
            // was 10 may already show 9, because the task decrements right after sending.
            if (countdownSeconds > 0) {
                agreeText.setText(PrivacyDialog.this.getContext().getString(R.string.agree) + " " + countdownSeconds + "s");
            } else {
                agreeText.setText(PrivacyDialog.this.getContext().getString(R.string.agree));
                if (agreeListener != null) {
                    agreeListener.onAgree();
                }
                // Cancelled here as well as in onDismiss, so both places null-check and clear the
                // field.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                dismiss();
            }
        }
    };

    /**
     * Called from the show listener; an existing Timer is reused if one is still held.
     */
    private void startCountdown() {
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        // First tick after 1000 ms, then every 1000 ms. Starting at 10, the ticks at 1 s through
        // 10 s each send a message while the count goes from 10 down to 1, and the tenth tick
        // leaves it at 0.
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (countdownSeconds > 0) {
                    countdownHandler.sendEmptyMessage(0);
                }
                // Keeps decrementing past zero on later ticks until the timer is cancelled; those
                // ticks send nothing.
                countdownSeconds--;
            }
        }, 1000, 1000);
    }

    public interface AgreeListener {
        void onAgree();
    }

    public void setAgreeListener(AgreeListener agreeListener) {
        this.agreeListener = agreeListener;
    }

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.privacy_dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_privacy);
        agreeText = findViewById(R.id.agree);
        // Rejecting dismisses and then ends the whole process via System.exit(0).
        findViewById(R.id.disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyDialog.this.dismiss();
                System.exit(0);
            }
        });

        // Manual acceptance. dismiss triggers onDismiss, which stops the countdown and clears
        // queued messages, so the Handler cannot call the listener again.
        findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeListener != null) {
                    agreeListener.onAgree();
                }
                dismiss();
            }
        });
        // The dialog is its own dismiss listener, so every dismissal path (agree, countdown, or an
        // external dismiss) runs the cleanup in onDismiss.
        this.setOnDismissListener(this);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        // Returning true consumes every key event, including back, so only the buttons or the
        // countdown can close the dialog.
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return true;
            }
        });
        TextView tv = findViewById(R.id.tv);
        // Both link labels are located as substrings of the full statement text. Each must occur
        // in it, otherwise indexOf gives -1 and setSpan rejects the range.
        String msg = getContext().getString(R.string.privacy_str_yingyongbao);
        String tip = getContext().getString(R.string.privacy_proto);
        int tipS = msg.indexOf(tip);
        // The end is exclusive, as setSpan expects: a 6-character label found at index 20 covers
        // [20, 26).
        int tipE = tipS + tip.length();

        String tip2 = getContext().getString(R.string.privacy_user);
        int tipS2 = msg.indexOf(tip2);
        int tipE2 = tipS2 + tip2.length();

        SpannableString spannableString = new SpannableString(msg);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NotNull View view) {
                // The privacy page address comes from ServerUrlManager and is opened with the
                // dialog's context.
                String privacyUrl = ServerUrlManager.getPrivacyUrl();
                AppWebActivity.start(getContext(), privacyUrl);
            }
        };
        spannableString.setSpan(clickableSpan1, tipS, tipE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NotNull View view) {
                // The terms page gets the install channel from DeviceUtils appended as a query
                // parameter, formatted with Locale.US.
                String privacyUrl = "https://www.service.example/terms.html" + String.format(Locale.US, "?channel=%s", DeviceUtils.getChannel());
                // This link opens with the application context rather than the dialog's.
                AppWebActivity.start(BaseApp.getAppContext(), privacyUrl);
            }
        };
        spannableString.setSpan(clickableSpan, tipS2, tipE2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Both link ranges are colored with the green resource, on top of the clickable spans over
        // the same ranges.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.green)),tipS, tipE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.green)),tipS2, tipE2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(spannableString);
        // LinkMovementMethod routes taps inside the TextView to the ClickableSpans; without it the
        // links would not respond.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        // The countdown starts on show rather than in onCreate, so it counts only from the moment
        // the dialog is visible.
        this.setOnShowListener((dialog)->{
            startCountdown();
        });
    }

    /**
     * Runs for every dismissal: it stops the timer and drops queued ticks, so no pending message
     * can call the listener or dismiss again.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtils.i("privacy dismiss");
        // 取消倒计时
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // A null token removes all pending callbacks and messages of this Handler.
        countdownHandler.removeCallbacksAndMessages(null);
    }
}
