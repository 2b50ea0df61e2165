/*
 * Process-wide singleton that holds app settings: some only in memory (per-app VPN flag, UDP
 * support, pro user, local port, verify config) and others persisted through SharedPrefsUtil
 * (quick start, UDP relay, bypass-app support, payment link, crash-cleared marker). initialize
 * must be called with a Context to start the device name lookup, schedule a delayed experiment
 * plan refresh and queue a one-time crash flag reset. The is* methods combine stored flags with
 * channel, brand, platform version and the cached plan. Network work goes through ServerApi with
 * callbacks that write results back into preferences or hand off to LineFperfManager.
 */
package com.brivotra.shadowsocks.account;

import android.content.Context;

import com.jaredrummler.android.device.DeviceName;

import com.tordevio.core.FobApp;
import com.tordevio.core.crash.CrashState;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.prefs.executor.MainThreadExecutor;
import com.tordevio.core.util.DeviceUtils;
import com.tordevio.core.util.SharedPrefsUtil;
import com.dralarex.shadowsocks.Constants;
import com.brivotra.shadowsocks.api.AppApi;
import com.brivotra.shadowsocks.available.LineFperfManager;
import com.brivotra.shadowsocks.entity.AppLinks;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspExpPlan;
import com.brivotra.shadowsocks.entity.VerifyConfigModel;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;
import com.brivotra.shadowsocks.utils.PrefsUtils;

public class AppConfigManager {

    public final static String CLEAR_LAST_CRASH_KEY = "KEY_CLEAR_LAST_CRASH";
    public final static String USE_UDP_RELAY_KEY = "KEY_USE_UDP_RELAY";
    public final static String USE_QUICK_START_KEY = "KEY_USE_QUICK_START";
    /**
     * Volatile so that threads reading it without the lock in getInstance see the instance only
     * after its construction has finished.
     */
    private static volatile AppConfigManager INSTANCE;

    public static final String SUCCESS = "success";
    public static final String IGNORE = "ignore";

    private DeviceName.DeviceInfo deviceInfo;
    private boolean appVpnEnabled;
    private boolean udpSupported;
    private RspExpPlan planCache;
    public boolean proUser;
    /**
     * Key under which fetchPaymentLinks stores the payment link; getPaymentBackup returns an empty
     * string until a fetch has stored one.
     */
    private final String paymentBackupKey = "KEY_PAYMENT_BACKUP";
    /**
     * Held in memory only, so it starts again from the default port in each new process;
     * incrementLocalPort raises it by one per call.
     */
    private int localPort = Constants.Default.LOCAL_PORT;
    private VerifyConfigModel verifyConfig;

    private AppConfigManager(){

    }


    /**
     * Runs its body at most once while the stored marker stays true: the marker is written before
     * the crash flag is reset, so later calls see true and do nothing.
     */
    private void clearLastCrash(){
        boolean cleared = (boolean)SharedPrefsUtil.getValue(CLEAR_LAST_CRASH_KEY, false);
        if (!cleared){
            SharedPrefsUtil.put(CLEAR_LAST_CRASH_KEY, true);
            CrashState.setLastCrash(false);
        }
    }


    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static AppConfigManager getInstance(){
        if (INSTANCE == null){
            synchronized (AppConfigManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppConfigManager();
                }
            }
        }
        return INSTANCE;
    }

    public void setAppVpnEnabled(boolean enabled){
        appVpnEnabled = enabled;
    }

    /**
     * The flag is set on one plan read through getExpPlan, and that same plan is saved with
     * setCache.
     */
    public void setBoostEnabled(boolean enabled){
        RspExpPlan plan = getExpPlan();
        plan.enabled = enabled;
        plan.setCache();
    }

    public void setProUser(boolean proUser) {
        this.proUser = proUser;
    }

    public void setQuickStart(boolean quickStart) {
        SharedPrefsUtil.put(USE_QUICK_START_KEY,quickStart);
        LogUtils.i("setQuickStart == " +quickStart);
    }

    public void setBypassAppSupport(boolean isSupport){
        SharedPrefsUtil.put("PRFES_IS_SUPPORT_BYPASS_APP", isSupport);
        LogUtils.i("isSupport == " +isSupport);
    }

    public void setUdpSupported(boolean supported){
        udpSupported = supported;
    }

    public void setUdpRelay(boolean enabled) {
        SharedPrefsUtil.put(USE_UDP_RELAY_KEY,enabled);
        LogUtils.i("setUdpRelay == " +enabled);
    }

    public void setVerifyConfig(VerifyConfigModel verifyMode) {
        this.verifyConfig = verifyMode;
    }

    public void incrementLocalPort(){
        localPort++;
        LogUtils.i("addLocalPort port => " +localPort);
    }

    /**
     * Both device getters return an empty string until the asynchronous lookup started in
     * initialize delivers a non-null result.
     */
    public String getDeviceName() {
        return deviceInfo != null ? deviceInfo.codename : "";
    }

    public String getDeviceSummary() {
        return deviceInfo != null ? deviceInfo.getName() : "";
    }

    /**
     * Reads the cache on every call and also stores it in planCache; with nothing cached it
     * returns a new RspExpPlan that is not saved, so changes to it last only if the caller saves
     * it, as setBoostEnabled does.
     */
    public RspExpPlan getExpPlan(){
        planCache = (RspExpPlan) RspBase.getCache(RspExpPlan.class);
        if (planCache != null){
            return planCache;
        }
        return new RspExpPlan();
    }

    public int getLocalPort() {
        LogUtils.i("getLocalPort port => " +localPort);
        return localPort;
    }

    public String getPaymentBackup() {
        return (String)SharedPrefsUtil.getValue(paymentBackupKey, "");
    }

    public VerifyConfigModel getVerifyConfig(){
        return verifyConfig;
    }

    /**
     * Call once with a Context before relying on device names; the lookup result arrives later
     * through the callback, the plan refresh runs 3 * 1000 = 3000 ms later on the main thread, and
     * the crash check is queued on the main thread.
     */
    public void initialize(Context context) {
        DeviceName.init(context);
        DeviceName.with(context).request(new DeviceName.Callback() {
            @Override
            public void onFinished(DeviceName.DeviceInfo info, Exception exception) {
                if (exception != null){
                    LogUtils.w("request DeviceName = " +exception);
                }
                // Assigned even when an exception was reported, so deviceInfo can stay null and
                // the getters keep returning empty strings.
                deviceInfo = info;
            }
        });

        //检测linefeature
        MainThreadExecutor.schedule(this::refreshExpPlan, 3 * 1000L);

        //检测Samsung手机上的crash状态
        MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Example: the brand matches and the last crash flag is true, so clearLastCrash
                // resets the flag once; on any other brand nothing happens.
                if (isSamsung() && CrashState.isLastCrash()){
                    clearLastCrash();
                }
            }
        });
    }

    public boolean isAppVpnEnabled() {
        return appVpnEnabled;
    }

    public boolean isGoogleChannel(){
        return "google".equalsIgnoreCase(DeviceUtils.getChannel());
    }

    public boolean isProUser() {
        return proUser;
    }

    /**
     * The stored flag defaults to true when never set, but on the fixed channel the result is
     * false whatever was stored.
     */
    public boolean isQuickStart() {
        boolean flag = (boolean)SharedPrefsUtil.getValue(USE_QUICK_START_KEY, true);
        LogUtils.i("isQuickStart == " +flag);
        return flag && !isGoogleChannel();
    }

    /**
     * True only when the channel equals one of two fixed names and the review state check for the
     * app context also passes.
     */
    public boolean isVendorRestricted(){
        return ("huawei".equalsIgnoreCase(DeviceUtils.getChannel()) ||
                "vivo".equalsIgnoreCase(DeviceUtils.getChannel())) &&
                PrefsUtils.checkReviewState(FobApp.getAppContext());
    }

    public boolean isSamsung(){
        return "Samsung".equalsIgnoreCase(DeviceUtils.getBrand());
    }

    /**
     * Needs both the plan's enabled flag and a true answer from LineFperfManager.hasTestLines;
     * either one false gives false.
     */
    public boolean isBoostEnabled(){
        return getExpPlan().enabled && LineFperfManager.getInstance().hasTestLines();
    }

    /**
     * The stored flag defaults to true; the result also requires the platform version check from
     * DeviceUtils, so a device failing it gets false even with the flag set.
     */
    public boolean isAppVpnSupported(){
        boolean isSupport = (boolean)SharedPrefsUtil.getValue("PRFES_IS_SUPPORT_BYPASS_APP", true);
        LogUtils.i("isSupportAppVpn == " +isSupport);
        return isSupport && DeviceUtils.isLollipopOrAbove();
    }

    public boolean isUdpSupported(){
        return udpSupported;
    }

    public boolean isTvChannel(){
        return AppApi.platform.equals("tv");
    }

    /**
     * Example: the stored relay flag is false but setUdpSupported(true) was called earlier, so
     * this returns true; only both false gives false.
     */
    public boolean isUdpRelayEnabled(){
        boolean enabled = (boolean)SharedPrefsUtil.getValue(USE_UDP_RELAY_KEY, false);
        LogUtils.i("udp relay == " +enabled);
        return enabled || getInstance().isUdpSupported();
    }

    public void requestExpPlan(String action, RequestManager.RequestCallback<RspExpPlan> callback){
        LogUtils.i("postExpPlay = " + action);
        com.brivotra.shadowsocks.net.ServerApi.postExpPlan(action, callback);
    }

    /**
     * Saves the payment link only when the response and its url object are both non-null; a failed
     * request leaves any earlier stored value in place for getPaymentBackup.
     */
    public void fetchPaymentLinks(){
        ServerApi.getAppLinks(new RequestManager.RequestCallback<AppLinks>() {
            @Override
            public void onSuccess(AppLinks result) {
                if (result != null && result.getUrl() != null){
                    LogUtils.i("payment links  = > " +result.getUrl().getSite_payment());
                    SharedPrefsUtil.put(paymentBackupKey, result.getUrl().getSite_payment());
                }
            }

            @Override
            public void onError2(RequestError error) {
            }
        });
    }

    /**
     * Called from initialize after the delay; when the server plan is enabled it asks
     * LineFperfManager to fetch test lines, passing a null callback.
     */
    public void refreshExpPlan(){
        com.brivotra.shadowsocks.net.ServerApi.getExpPlan(new RequestManager.RequestCallback<RspExpPlan>() {
            @Override
            public void onSuccess(RspExpPlan result) {
                if (result != null && result.enabled) {
                    LineFperfManager.getInstance().fetchTestLines(null);
                }
            }

            @Override
            public void onError2(RequestError error) {
            }
        });
    }

}
