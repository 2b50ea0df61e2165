/*
 * Base Application that, on process start, fills shared static fields (ids, names, context, data
 * and native-library paths, distribution channel), then calls the onPostInit hook and afterwards
 * clears stale cached account data once. Subclasses supply the app id and names through the
 * abstract loaders. A lifecycle callback counts started activities: when the count rises from zero
 * it calls onAppBack, and when it falls back to zero it calls onAppLeave. These flip the VPN flag
 * in AppConfigManager and post EventBus events, and onAppLeave also cancels pending ping and
 * availability work.
 */
package com.brivotra.shadowsocks;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tordevio.core.FobApp;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.log.LogManager;
import com.tordevio.core.util.DeviceUtils;
import com.dralarex.shadowsocks.Constants;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.available.AvailableManager;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspLine;
import com.brivotra.shadowsocks.entity.RspLogin;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.entity.RspRegister;
import com.brivotra.shadowsocks.event.AppBackEvent;
import com.brivotra.shadowsocks.event.AppLeaveEvent;
import com.brivotra.shadowsocks.ping.fob.PingManager;
import com.brivotra.shadowsocks.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public abstract class BaseApp extends FobApp {

    static {
        // Runs once when the class loads; FeatureFlags.isNetworkAllowed returns true, so this
        // passes false to LogManager.setEnable.
        LogManager.setEnable(!FeatureFlags.isNetworkAllowed());
    }

    public static String appFlavor = ClientConstants.AppFlavors.flavorTransocks;
    public static String appName2;
    public static boolean debugMode;
    public static boolean trialMode;
    public static boolean sandboxMode;
    public static Context appContext2;
    public static String productId;
    public static String deviceId;
    public static String channelName = "official";
    public static String currency;
    /**
     * True only when the FLAG_DEBUGGABLE bit is set in the application flags; a null
     * ApplicationInfo yields false instead of throwing.
     */
    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo() != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }


    protected static final String appSecret = "YOUR_APP_SECRET";
    public static String userToken;

    @Override
    protected abstract String loadAppId();

    @Override
    protected abstract String loadAppName();

    // preference flag set once the old cached account data has been checked
    public static String clearCacheKey = "IS_CLEAR_OLD_CACHE";

    @Override
    public void onCreate() {
        super.onCreate();
        deviceId = DeviceUtils.getVersionNameOfApp();
        productId = loadAppId();
        appFlavor = loadAppName();

        appName2 = loadAppName2();
        // Registered before any activity can start, so the count begins at zero and the first
        // start counts as a return to the app.
        registerLifecycleCallbacks2();
        appContext2 = getApplicationContext();
        // ConfigUtils concatenates Constants.Path.BASE into its pdnsd templates when that class is
        // first loaded, so BASE must be set before ConfigUtils is touched or those templates keep
        // the earlier value.
        Constants.Path.BASE = getApplicationInfo().dataDir;
        Constants.Path.EXE = getApplicationInfo().nativeLibraryDir;

        File file = new File("/sdcard/transocks/");
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Missing meta-data, a missing key or an empty value all fall back to "official"; if
            // the package lookup throws, channelName keeps its field default, also "official".
            channelName = metaData != null ? metaData.getString("UMENG_CHANNEL") : null;
            if(TextUtils.isEmpty(channelName))
                channelName = "official";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        onPostInit();

        clearOldCacheIfNeeded();
    }

    /**
     * Clears the RspRegister, RspLogin, RspMisInfo and RspLine caches only when a cached login
     * exists, its password is not set up and the preference flag is still false. The flag is then
     * written true on every call, so a first launch with such an account clears it, while later
     * launches skip the cleanup even if the same condition holds.
     */
    private void clearOldCacheIfNeeded() {
        boolean isClear = (boolean) PrefsUtils.getValue(this, clearCacheKey, false);
        RspLogin account = (RspLogin) RspBase.getCache(RspLogin.class);
        if (account != null && !account.isPassword_setup() && !isClear) {
            RspBase.clear(RspRegister.class);
            RspBase.clear(RspLogin.class);
            RspBase.clear(RspMisInfo.class);
            RspBase.clear(RspLine.class);
        }
        PrefsUtils.putValue(this, clearCacheKey, true);
    }

    // number of started activities, used to detect foreground/background switches
    public int activityCount = 0;

    // hook for subclasses, called at the end of initialisation
    public void onPostInit() {
    }

    protected abstract String loadAppName2();

    public static Context getAppContext2() {
        return appContext2;
    }


    private void registerLifecycleCallbacks2() {

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Checked before incrementing, so the move from 0 to 1 is a return to the app;
                // switching activities does not trigger it because the incoming activity starts
                // before the outgoing one stops, giving counts 1, 2, 1.
                if (activityCount == 0) {
                    onAppBack(activity);
                }
                activityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {


            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {

                // Decrement first, then test: reaching 0 means no activity is started, so the app
                // counts as left.
                activityCount--;
                if (activityCount == 0) {
                    onAppLeave(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Counterpart of onAppBack, which sets the flag back to false; only leaving cancels the ping
     * and availability managers, and returning restarts nothing here.
     */
    private void onAppLeave(Activity activity) {

        AppConfigManager.getInstance().setAppVpnEnabled(true);
        EventBus.getDefault().post(new AppLeaveEvent());
        PingManager.getInstance().cancelAll();
        AvailableManager.getInstance().cancelAll();
        LogUtils.e(" leaveApp");

    }

    public void onAppBack(Activity activity) {

        AppConfigManager.getInstance().setAppVpnEnabled(false);
        LogUtils.e(" back2App");
        EventBus.getDefault().post(new AppBackEvent());
    }

}
