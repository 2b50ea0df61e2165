/*
 * Process-wide starter for the startup server calls: app info for the review flag, ad config,
 * route sync, menu, user id and server lines. Payment is initialized ten seconds later. Each
 * request reports through its own callback, and every error callback is empty, so a failed call
 * leaves that part as it was. Results go to shared managers and preferences, and the menu result
 * is posted as an EventBus event.
 */
package com.belmemex.normal.service;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.DeviceUtils;
import com.tordevio.core.prefs.executor.MainThreadExecutor;
import com.belmemex.mobile.payment.PaymentManager;
import com.belmemex.mobile.payment.UserIdHelper;
import com.belmemex.normal.ad.AdsInfoHandler;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.available.AvailableManager;
import com.brivotra.shadowsocks.entity.RspAdsInfo;
import com.brivotra.shadowsocks.entity.RspAppInfo;
import com.brivotra.shadowsocks.entity.RspLine;
import com.brivotra.shadowsocks.entity.RspMenuInfo;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.event.MenuLoadedEvent;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;
import com.brivotra.shadowsocks.ping.fob.PingManager;
import com.brivotra.shadowsocks.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

public class AppInitializer {

    /**
     * volatile makes the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile AppInitializer instance;

    private AppInitializer() {
    }

    /**
     * The first check skips the lock once the instance exists. The second, inside the lock,
     * ensures two threads racing on first use create only one instance.
     */
    public static AppInitializer getInstance() {
        if (instance == null) {
            synchronized (AppInitializer.class) {
                if (instance == null) {
                    instance = new AppInitializer();
                }
            }
        }
        return instance;
    }

    private void loadAds() {
        ServerApi.getAds(new RequestManager.RequestCallback<RspAdsInfo>() {
            @Override
            public void onSuccess(RspAdsInfo api) {
                AdsInfoHandler.handleAdsInfo(api);
            }

            @Override
            public void onError2(RequestError error) {
            }
        });
    }

    private void loadLines() {
        ServerApi.getLines(new RequestManager.RequestCallback<RspLine>() {
            @Override
            public void onSuccess(RspLine rspLine) {
                // An empty line list returns early, so LineManager and the cache are replaced only
                // by a non-empty list.
                if (CollectionUtils.isEmpty(rspLine.lines)) {
                    return;
                }
                LineManager.getInstance().setLines(rspLine.lines);
                rspLine.setCache();

                // Lines are tested and pinged only when the app supports VPN mode or nothing is
                // connected yet. Otherwise the new lines are stored without probing.
                if (AppConfigManager.getInstance().isAppVpnSupported() || !LineManager.getInstance().isConnected()) {
                    AvailableManager.getInstance().startTest(rspLine.lines);
                    LogUtils.i("go to Ping ");

                    PingManager.getInstance().startPingAll(rspLine.lines, null);
                }
            }

            @Override
            public void onError2(RequestError error) {

            }
        });
    }


    private void loadMisInfo() {
        ServerApi.getMisInfo(new RequestManager.RequestCallback<RspMisInfo>() {
            @Override
            public void onSuccess(RspMisInfo rspMisInfo) {
                if (rspMisInfo != null) {
                    UserIdHelper.setUserId(String.valueOf(rspMisInfo.user_id));
                }
            }

            @Override
            public void onError2(RequestError error) {
            }
        });
    }

    private void initUserAndLine() {
        LogUtils.i("initUserAndLine isConnect = " );
        loadMisInfo();
        loadLines();
    }

    private void initStats() {
        ServerApi.syncRoute();
    }

    public void loadMenu() {
        ServerApi.getMenuInfo(new RequestManager.RequestCallback<RspMenuInfo>() {
            @Override
            public void onSuccess(RspMenuInfo info) {
                // Only the event is posted; the menu data itself is not read here.
                EventBus.getDefault().post(new MenuLoadedEvent());
            }

            @Override
            public void onError2(RequestError error) {
            }
        });
    }

    public void loadAppInfo() {
        ServerApi.getAppInfo(new RequestManager.RequestCallback<RspAppInfo>() {
            @Override
            public void onSuccess(RspAppInfo info) {
                // The review flag is true only when the server's in-review version equals the
                // installed version code, e.g. 42 against 42. Any other value sets it back to
                // false.
                if (info.in_review_version == DeviceUtils.getVersionCode(BaseApp.getAppContext2())) {
                    PrefsUtils.setReview(BaseApp.getAppContext2(), true);
                } else {
                    PrefsUtils.setReview(BaseApp.getAppContext2(), false);
                }
            }

            @Override
            public void onError2(RequestError error) {
            }
        });
    }

    /**
     * Requests are issued in this order on each call, and nothing prevents repeated calls.
     */
    public void init() {
        LogUtils.i("initStatic");
        loadAppInfo();
        loadAds();
        initStats();
        loadMenu();
        initUserAndLine();

        // 延迟10秒初始化支付
        MainThreadExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                PaymentManager.getInstance().init(null);
            }
        }, 10 * 1000);
    }
}
