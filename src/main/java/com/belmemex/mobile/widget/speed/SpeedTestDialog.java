/*
 * Shows progress while a line performance test runs, then passes its result on to the next dialog.
 * onCreate binds views, registers for events and starts a timer that moves the bar forward once
 * per second. The step is sized so the bar nears 100 over the manager's total duration, and
 * onDismiss stops the timer and unregisters. A success result opens the success dialog and reloads
 * mis info. A failure with value 20000 turns boost off and reloads, and any other failure opens
 * the failure dialog. Every branch then posts BoostChanged and dismisses.
 */
package com.belmemex.mobile.widget.speed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tordevio.core.log.LogUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.NonCancelableDialog;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.available.LineFperfManager;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.event.FperfResultEvent;
import com.brivotra.shadowsocks.event.MisInfoLoadedEvent;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpeedTestDialog extends NonCancelableDialog implements DialogInterface.OnDismissListener {
    @BindView(R.id.tv_test_tips)
    TextView tvTestTips;
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.iv_header)
    ImageView ivHeader;

    public SpeedTestDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Kept as a float because the step is often fractional; the bar only receives the truncated
     * int.
     */
    float progressValue = 0;
    /**
     * Tied to the main looper so each tick updates the ProgressBar on the UI thread, and its queue
     * can be cleared on dismiss.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private void startProgress() {
        LineFperfManager.getInstance().dispatchResult();
        float totalDuration = LineFperfManager.getInstance().getTotalDuration();
        // Example: a total duration of 20 gives a step of 5 per second; a total of 0 gives
        // Infinity, since this is float division and throws nothing.
        final float interval = 100.0F / totalDuration;
        LogUtils.i("interval = " + interval);
        progress.setProgress((int) progressValue);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops one step short of 100. With a step of 5 the last tick raises 90 to 95, and
                // at 95 the check 95 < 95 fails, so no more ticks are posted.
                if (progressValue < 100 - interval){
                    progressValue += interval;
                    // 更新进度条
                    progress.setProgress((int) progressValue);// 每秒更新一次
                    // The runnable re-posts itself, so removing pending messages in onDismiss ends
                    // the chain.
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);

    }


    /**
     * On success it posts MisInfoLoadedEvent for other subscribers; failures are left unhandled
     * here.
     */
    protected void loadMisInfo() {
        ServerApi.getMisInfo(new RequestManager.RequestCallback<RspMisInfo>() {
            @Override
            public void onSuccess(RspMisInfo result) {
                EventBus.getDefault().post(new MisInfoLoadedEvent());
            }

            @Override
            public void onError2(RequestError result) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_speed_test);
        ButterKnife.bind(this);
        // Registering comes before startProgress asks the manager to dispatch its result, so an
        // event posted during that call can still reach onFperfResult.
        EventBus.getDefault().register(this);
        startProgress();
        // Set after startProgress, but onDismiss fires on every later dismissal, including the one
        // at the end of onFperfResult.
        setOnDismissListener(this);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtils.i("onDismiss ");
        // A null token removes every pending tick posted by startProgress.
        handler.removeCallbacksAndMessages(null);
        // Pairs with the register call in onCreate; without it the closed dialog would keep
        // receiving result events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFperfResult(FperfResultEvent ev) {

        if (ev.flag) {
            new SpeedTestSuccessDialog(getContext()).show();
            loadMisInfo();
        } else {
            // A failure with value 20000 turns boost off and reloads mis info without showing the
            // failure dialog.
            if (ev.value == 20000) {
                AppConfigManager.getInstance().setBoostEnabled(false);
                loadMisInfo();
            } else {
                new SpeedTestFailDialog(getContext()).show();
            }
        }
        // Posted after every branch, so listeners re-read the boost state whatever the outcome.
        EventBus.getDefault().post(new FperfResultEvent.BoostChanged());
        // Any follow-up dialog is shown before this one is dismissed.
        dismiss();
    }
}
