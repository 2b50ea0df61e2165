/*
 * Configures the application process at startup and watches activity lifecycles so it can react
 * when the app returns from the background. The constructor and onCreate set fixed identifiers and
 * the activity classes that other modules launch. Analytics, log upload, the payment SDK and the
 * proxy library start only when isNotGoogle() is false or the privacy agreement is accepted.
 * onActivityStopped and onActivityStarted share the resumedFromBackground flag: the first sets it
 * once the inherited activityCount reaches zero, and the second clears it on the next start, posts
 * BackHomeEvent when that activity is HomeActivity and reapplies the stored language.
 */
package com.belmemex.normal;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tordevio.core.activity.ActivityStack;
import com.tordevio.core.url.UrlSelector;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.DeviceUtils;
import com.belmemex.adlib.AdManager;
import com.belmemex.mobile.BaseMobileApp;
import com.belmemex.mobile.common.LocaleUtils;
import com.belmemex.mobile.data.BackHomeEvent;
import com.belmemex.mobile.helper.QuickStartAppManager;
import com.belmemex.mobile.payment.AnalyticsTracker;
import com.belmemex.mobile.payment.SdkInitializer;
import com.belmemex.mobile.stats.StatisticsManager;
import com.belmemex.normal.activity.HomeActivity;
import com.belmemex.normal.activity.MemberCenterActivity;
import com.belmemex.normal.activity.SplashActivity;
import com.dralarex.shadowsocks.FobSs;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.ClientConstants;
import com.brivotra.shadowsocks.api.ApiClient;
import com.brivotra.shadowsocks.api.AppApi;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.entity.RspIp;
import com.brivotra.shadowsocks.event.AnalyticsFacade;
import com.brivotra.shadowsocks.logupload.SlsLogUploader;
import com.brivotra.shadowsocks.utils.LanguageUtils;
import com.brivotra.shadowsocks.utils.PrefsUtils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.shadowvpn.shadowvpn.Vpn;

import retrofit2.Call;
import retrofit2.Response;

public class MyApp extends BaseMobileApp implements Application.ActivityLifecycleCallbacks {

    private boolean resumedFromBackground;
    private static String[] brandList = new String[]{"huawei"};

    public MyApp() {
        productId = "35";
        icon = R.mipmap.ic_launcher_normal;
        AppApi.setAppAndRegion("transocks_mix", "cn");
    }

    private void fetchIpInfo() {
        LogUtils.e(" getIp ");
        // The request is asynchronous; a null body, as Retrofit gives for non-success responses,
        // and network failures are both ignored, so nothing is cached in those cases.
        ApiClient.getInstance().getConnectService().getIp().enqueue(new retrofit2.Callback<RspIp>() {
            @Override
            public void onResponse(Call<RspIp> call, Response<RspIp> response) {
                RspIp data = response.body();
                if (data == null) return;
                data.setCache();
            }

            @Override
            public void onFailure(Call<RspIp> call, Throwable t) {

            }
        });
    }

    private void initStatistics() {
        StatisticsManager.getInstance().init();
    }

    @Override
    protected String loadAppId() {
        return productId;
    }

    @Override
    protected String loadAppName() {
        // Stores the app_name string in the inherited appFlavor field as a side effect of
        // returning it.
        appFlavor = getString(R.string.app_name);
        return appFlavor;
    }

    @Override
    public void onAppBack(Activity activity) {
        super.onAppBack(activity);
        // Quick-start data reloads unless isNotGoogle() is true and privacy is not yet agreed, the
        // same consent gate used in onCreate.
        if (!LocaleUtils.isNotGoogle() || LocaleUtils.isPrivacyAgreed()) {
            QuickStartAppManager.getInstance().reload();
        }
        // 需是主页
        if (!ActivityStack.getInstance().containsActivity(HomeActivity.class)) return;
        if (AdManager.getInstance().isAdActivityShowing()) return;
        if (!AdManager.getInstance().canShowAds()) return;
        if (!AdManager.getInstance().isSplashIntervalPassed()) return;
        // A set pro-user flag blocks the splash for this one return and is then cleared, so the
        // next return goes on to SplashActivity if the earlier checks pass again.
        if (AppConfigManager.getInstance().isProUser()) {
            AppConfigManager.getInstance().setProUser(false);
            return;
        }
        SplashActivity.start(activity);
    }

    @Override
    protected String loadAppName2() {
        appName2 = DeviceUtils.getPackageName2();
        return appName2;
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        // BuildConfig.DEBUG is false in this build, so the selector is initialised with false.
        UrlSelector.getInstance().init(this, BuildConfig.DEBUG);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The flag is set by onActivityStopped; clearing it first makes this block run once per
        // return from the background.
        if (resumedFromBackground) {
            resumedFromBackground = false;
            // Only the first activity started after the return is checked; if a different activity
            // comes up first, no BackHomeEvent is posted for that return.
            if (activity instanceof HomeActivity) {
                // Only HomeActivity posts BackHomeEvent, and HomeActivity answers it by checking for
                // upgrades again.
                EventBus.getDefault().post(new BackHomeEvent());
            }
            // Foreground came back up
            applyLanguage();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Relies on the inherited activityCount already reading 0 when the last visible activity
        // stops; otherwise the return from the background is never detected.
        if (activityCount == 0) {
            //Foreground level dropped to 0
            resumedFromBackground = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        BaseApp.trialMode = true;
        registerActivityLifecycleCallbacks(this);
        initLanguage();
        // These launch targets are assigned before initShadowsocks calls FobSs.init at the end of
        // this method.
        FobSs.sMainCls = HomeActivity.class;
        Vpn.sMainCls = HomeActivity.class;
        FobSs.sBootCls = SplashActivity.class;
        ClientConstants.serviceClass = HomeActivity.class;
        ClientConstants.purchaseActivityClass = MemberCenterActivity.class;
        // Both conditions are required: this work runs only in the main process and only with
        // consent.
        if (isMainProcess() && (!LocaleUtils.isNotGoogle() || LocaleUtils.isPrivacyAgreed())) {
            AnalyticsFacade.getInstance().setDelegate(new AnalyticsTracker(this));
            String cmdline = DeviceUtils.getProcessCmdline(android.os.Process.myPid());
            // The IP fetch and AppConfigManager setup also need the current process command line
            // to equal the package name exactly.
            if (cmdline.equals(appContext2.getPackageName())) {
                fetchIpInfo();
                AppConfigManager.getInstance().initialize(this);
            }
            initStatistics();
        }
        // This gate does not check isMainProcess, so these libraries are configured in every
        // process of the app that passes the consent check.
        if (!LocaleUtils.isNotGoogle() || LocaleUtils.isPrivacyAgreed()) {
            SlsLogUploader.getInstance().configure(this, "YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET", "transocks-client-3", "https://ap-northeast-1.log.aliyuncs.com");
            SdkInitializer.init(this, "YOUR_APP_ID");
            initShadowsocks();
        }
    }

    public void initShadowsocks() {
        FobSs.init(this, HomeActivity.class, SplashActivity.class);
    }

    private void applyLanguage() {
        // The language is only applied below Android 8.0 (API 26), and on newer versions this does
        // nothing; an unset preference falls back to "zh".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LanguageUtils.initAppLanguage(getApplicationContext(), (String) PrefsUtils.getValue(appContext2, "app_language", "zh"));
        }
    }

    private void initLanguage() {
        String appLanguage = (String) PrefsUtils.getValue(appContext2, "app_language", "");
        // A language is picked only when none is stored. A device language starting with "zh", as
        // with zh_TW, stores "zh"; any other, as with en_US, stores "en".
        if (TextUtils.isEmpty(appLanguage)) {
            Locale locale = Locale.getDefault();
            if (locale.getLanguage().startsWith("zh")) {
                PrefsUtils.putValue(appContext2, "app_language", "zh");
            } else {
                PrefsUtils.putValue(appContext2, "app_language", "en");
            }
        }
        applyLanguage();
    }
}
