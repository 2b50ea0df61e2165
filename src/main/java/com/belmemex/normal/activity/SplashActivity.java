/*
 * Runs the launch screen. It sets up an immersive full-screen window and starts app-wide
 * initialization. It then either shows the privacy dialog or chooses between a timed splash ad and
 * going straight to the home screen. Several paths end in jumpToHome: privacy agreement, the skip
 * view, an ad-closed event, the countdown running out, or the no-ad delay. jumpToHome opens
 * HomeActivity if the stack does not already hold one, and finishes this screen half a second
 * later. The shared handler and the countdown field carry the timing state between these steps.
 */
package com.belmemex.normal.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import com.tordevio.core.activity.ActivityStack;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.SharedPrefsUtil;
import com.belmemex.adlib.AdManager;
import com.belmemex.adlib.AdEvents;
import com.belmemex.mobile.activity.BaseForNormalActivity;
import com.belmemex.mobile.widget.PrivacyDialog;
import com.belmemex.normal.R;
import com.belmemex.normal.service.AppInitializer;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brivotra.shadowsocks.entity.RspLogin;
import com.brivotra.shadowsocks.utils.MembershipChecker;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends BaseForNormalActivity implements PrivacyDialog.AgreeListener {

    private PrivacyDialog privacyDialog;
    /**
     * Remaining ticks of the splash-ad countdown. CountdownTask takes one off per second, so
     * starting from 5 the last attempt comes about five seconds after startCountdown.
     */
    private int countdown = COUNTDOWN_SECONDS;
    private TextView skipView;

    private static final String NEED_START_MAIN = "needStartMain";

    // 开屏广告倒计时秒数
    private static final int COUNTDOWN_SECONDS = 5;

    /**
     * Attaches this activity to AdManager's splash and schedules the first tick one second later.
     * Each tick reschedules itself, so a second call would run a second chain on the same counter.
     */
    private void startCountdown() {
        AdManager.getInstance().attachSplash(this, null);

        Runnable countdownRunnable = new CountdownTask();

        handler.postDelayed(countdownRunnable, 1000);
    }

    InstallReferrerClient referrerClient;

    /**
     * Reads the Play install referrer asynchronously. For a referrer like "AdInstallReferrer=abc",
     * the text after the first '=' ("abc") is saved under the "AdInstallReferrer" preference;
     * other referrers are only logged.
     */
    private void fetchInstallReferrer() {
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        LogUtils.i("InstallReferrerResponse.OK");
                        ReferrerDetails response = null;
                        try {
                            response = referrerClient.getInstallReferrer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        if (response != null) {
                            String referrer = response.getInstallReferrer();
                            if (!TextUtils.isEmpty(referrer) && referrer.startsWith("AdInstallReferrer")) {
                                // Only the second piece is kept. "AdInstallReferrer=a=b" stores
                                // "a", and a referrer with no '=' stores nothing.
                                String[] parts = referrer.split("=");
                                String code = parts.length > 1 ? parts[1] : null;
                                if (!TextUtils.isEmpty(code)) {
                                    SharedPrefsUtil.put("AdInstallReferrer", code);
                                    LogUtils.i("AdInstallReferrer : " + code);
                                }
                            }
                        }
                        // The connection is ended only on the OK path; the other response codes
                        // just log.
                        if (referrerClient != null) {
                            referrerClient.endConnection();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        LogUtils.i("InstallReferrerResponse.FEATURE_NOT_SUPPORTED");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        LogUtils.i("InstallReferrerResponse.SERVICE_UNAVAILABLE");
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * Looks at the activity just below the top of ActivityStack, not the top one. Returns true
     * when its simple class name contains "AdActivity", and false when there is no such activity.
     */
    private boolean hasAdActivityOnTop() {
        Activity underTopActivity = ActivityStack.getInstance().getPreviousActivity();
        if (underTopActivity != null) {
            String activityName = underTopActivity.getClass().getSimpleName();
            if (activityName.contains("AdActivity")) {
                LogUtils.i("hasAdActivity on underTop");
                return true;
            }
        }
        LogUtils.i("hasNoAdActivity on underTop");
        return false;
    }

    /**
     * Skips starting HomeActivity when the stack already holds one, so repeated calls do not open
     * another. After 500 ms it closes every activity whose name contains "AdActivity" (only when
     * none sits below the top) and then finishes the splash.
     */
    private void jumpToHome() {
        LogUtils.i("jump ");
        if (!ActivityStack.getInstance().containsActivity(HomeActivity.class)) {
            Intent homeIntent = new Intent(SplashActivity.this, HomeActivity.class);
            startActivity(homeIntent);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasAdActivityOnTop()) {
                    ActivityStack.getInstance().finishMatching(new ActivityStack.ActivityFilter() {
                        @Override
                        public boolean matches(Activity activity) {
                            String activityName = activity.getClass().getSimpleName();
                            if (activityName.contains("AdActivity")) {
                                return true;
                            }
                            return false;
                        }
                    });
                }
                finish();
            }
        }, 500);
    }

    /**
     * On API 19 and above it adds the translucent-navigation and fullscreen flags. It then lays
     * content behind hidden bars with sticky immersion, sets a light status bar through QMUI and
     * reapplies the decor-view hiding.
     */
    private void setupFullScreen() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.setAttributes(params);
        com.qmuiteam.qmui.util.QMUIStatusBarHelper.translucent(this);
        com.qmuiteam.qmui.util.QMUIStatusBarHelper.setStatusBarLightMode(this);
        hideSystemUi(this);
    }

    public static void start(Context from) {
        Intent splashStartIntent = new Intent(from, SplashActivity.class);
        from.startActivity(splashStartIntent);
    }

    /**
     * 非会员且已登录、且没有广告页在下方时，开始开屏广告倒计时；
     * 否则延迟一秒后进入首页。
     */
    private void checkAdThenJump() {
        // The ad path needs all four conditions: not a member, AdManager's splash interval passed,
        // logged in, and no ad activity under the top. If any one fails, for example for a member,
        // the screen goes home after one second.
        if (!MembershipChecker.isMember() && AdManager.getInstance().isSplashIntervalPassed() && RspLogin.isLogin() && !hasAdActivityOnTop()) {
            startCountdown();
        } else {
            handler.postDelayed(this::jumpToHome, 1000);
        }
    }

    private void checkLaunch() {
        checkAdThenJump();
    }

    /**
     * Each tick takes one off the counter and asks AdManager to show the splash ad. While showing
     * fails it retries every second until the counter reaches 0, then goes home. Once showSplash
     * returns true the chain stops, and leaving is up to onAdFinish or the skip view.
     */
    class CountdownTask implements Runnable {
        @Override
        public void run() {
            countdown = countdown - 1;
            boolean shown = AdManager.getInstance().showSplash();
            // Without braces the nested if belongs to this one, so both the jump and the
            // reschedule happen only when the ad was not shown.
            if (!shown)
                if (countdown <= 0) {
                    // show failed
                    jumpToHome();
                } else {
                    // continue to countdown
                    handler.postDelayed(CountdownTask.this, 1000);
                }
        }
    }

    private void enableAutoInit() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    // 隐藏系统
    public static void hideSystemUi(Context ctx) {
        // The context is cast straight to Activity, so any other context throws
        // ClassCastException. Below API 19 View.GONE is passed as the visibility flags; otherwise
        // navigation is hidden with sticky immersion.
        if (Build.VERSION.SDK_INT < 19) {
            ((Activity) ctx).getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else {
            //for new api versions.
            View decorView = ((Activity) ctx).getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onAgree() {
        // Agreeing stores the flag and goes home directly, so the first launch never reaches the
        // splash-ad check. Later launches read this flag in onCreate.
        SharedPrefsUtil.put(SplashActivity.this, "isAgreePrivacy", true);
        jumpToHome();
    }

    /**
     * Runs on the main thread when an AdClosedEvent arrives, ending the splash after the ad.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdFinish(AdEvents.AdClosedEvent event) {
        LogUtils.i("onAdFinish");
        jumpToHome();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullScreen();
        setContentView(R.layout.activity_splash);

        enableAutoInit();

        skipView = findViewById(R.id.skip_view);
        skipView.setOnClickListener(view -> jumpToHome());

        // Runs on every creation of this screen, so each splash sends AppInitializer's server
        // requests again.
        AppInitializer.getInstance().init();

        boolean isAgreePrivacy = (boolean) SharedPrefsUtil.getValue(SplashActivity.this, "isAgreePrivacy", false);
        LogUtils.i(" agree flag " + isAgreePrivacy);
        // With no stored agreement, the dialog is shown and the referrer is fetched a second
        // later. With one, the launch check starts right away.
        if (!isAgreePrivacy) {
            privacyDialog = new PrivacyDialog(this);
            privacyDialog.setAgreeListener(this);
            privacyDialog.show();
            handler.postDelayed(this::fetchInstallReferrer, 1000);
        } else {
            checkLaunch();
        }
        // The skip view appears after three seconds, whichever branch ran.
        handler.postDelayed(() -> skipView.setVisibility(View.VISIBLE), 3000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed so its window does not outlive the activity. The
        // splash is then released in AdManager.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        AdManager.getInstance().releaseSplash();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed, so the splash cannot be left by key. Other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request code 1024 reruns the ad check; results for any other code are ignored.
        if (requestCode == 1024) {
            checkAdThenJump();
        }
    }
}
