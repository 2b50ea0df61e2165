/*
 * Runs one VPN session per startRunner call. It clears any previous session, starts the
 * socket-protect thread and the native helpers through SsOperator, builds the tun interface and
 * passes its fd to tun2socks. It then starts traffic stats and the liveness check. Every failure
 * path and stopRunner go through cleanUp, which stops these pieces and closes the tun. Progress is
 * reported through changeState and changeProcess from BaseService.
 */
package com.dralarex.shadowsocks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.tordevio.core.log.LogUtils;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.netlive.FobLive;
import com.dralarex.shadowsocks.operator.SsOperator;
import com.dralarex.shadowsocks.trafficstats.FobTraffic;

import java.io.IOException;
import java.util.Locale;

/**
 * The VPN service the client binds with Constants.Action.SERVICE: it starts the proxy through
 * SsOperator, builds the tun, hands it to tun2socks and runs the liveness check and traffic stats
 * while connected.
 */
public class ShadowsocksVpnService extends BaseService {
    private static final String TAG = "ShadowsocksVpnService";

    /** Added to the config's local port; grows by one after each "address in use" start error. */
    private static int sPortOffset = 0;

    private ParcelFileDescriptor conn;
    private ShadowsocksVpnThread vpnThread;
    private FobLive fobLive;

    /**
     * Called from outside this class. The larger offset only takes effect on the next startRunner.
     */
    public static void alterPort() {
        sPortOffset++;
        LogUtils.w("alterPort offset = " + sPortOffset);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Other bind actions are left to the superclass.
        if (intent != null && Constants.Action.SERVICE.equals(intent.getAction())) {
            return binder;
        }
        return super.onBind(intent);
    }

    @Override
    public void onRevoke() {
        stopRunner(true);
    }

    @Override
    public void startRunner(SsConfig ssConfig) {
        changeState(Constants.State.CONNECTING);
        // A start while running (the client's switch to UDP DNS) replaces the running session.
        cleanUp();
        // cleanUp has just closed the old tun and set conn to null, so a failing establish below
        // leaves conn null. The port shift mutates the passed config; for example, a local port of
        // 1080 with two earlier alterPort calls gives 1082.
        ssConfig.localPort += sPortOffset;
        // The protect thread is started before SsOperator starts the helpers, because they send
        // their sockets to protect_path.
        vpnThread = new ShadowsocksVpnThread(this);
        vpnThread.start();
        SsOperator.get().init(this, ssConfig);
        if (!SsOperator.get().start(this)) {
            cleanUp();
            return;
        }
        try {
            conn = establish(ssConfig);
        } catch (Exception e) {
            LogUtils.e("establish vpn => " + e);
        }
        // conn is null both when establish threw and when Builder.establish returned null.
        if (conn == null) {
            changeProcess("error: establish vpn failed");
            cleanUp();
            return;
        }
        // tun2socks is started first; sendFd then offers it the tun fd on sock_path.
        SsOperator.get().startTun2Sock(conn.getFd(), this);
        if (!sendFd(conn.getFd())) {
            changeProcess("error: send tun fd failed");
            cleanUp();
            return;
        }
        // Stats and the liveness check start only once every step has succeeded, and CONNECTED is
        // reported last.
        FobTraffic.get().connect(ssConfig);
        fobLive = new FobLive(this, ssConfig);
        fobLive.startCheck();
        changeState(Constants.State.CONNECTED);
    }

    private ParcelFileDescriptor establish(SsConfig ssConfig) {
        Builder builder = new Builder()
                .setSession(ssConfig.getName())
                .setMtu(Constants.Default.VPN_MTU)
                .addAddress(String.format(Locale.ENGLISH, Constants.Default.PRIVATE_VLAN, "1"), 24)
                .addDnsServer(ssConfig.getDnsIp())
                .addRoute("0.0.0.0", 0);
        if (ssConfig.isIpv6()) {
            builder.addAddress(String.format(Locale.ENGLISH, Constants.Default.PRIVATE_VLAN6, "1"), 126)
                    .addRoute("::", 0);
        }
        try {
            // Proxy mode with per-app support allows only the listed apps. Every other case
            // disallows apps: this app first, then either the bypass list or directApps.
            if (ssConfig.isProxyApps() && ssConfig.isSupportApp && !ssConfig.isBypass()) {
                for (String app : ssConfig.getIndividual().split(",")) {
                    addApp(builder, app, true);
                }
            } else {
                // Our own sockets (the proxy's) never go into the tun.
                addApp(builder, getPackageName(), false);
                String apps = ssConfig.isProxyApps() && ssConfig.isSupportApp ? ssConfig.getIndividual() : ssConfig.directApps;
                // Splitting an empty string gives one empty element, which addApp skips. A null
                // directApps is treated as empty.
                for (String app : (apps == null ? "" : apps).split(",")) {
                    if (!app.equals(getPackageName())) addApp(builder, app, false);
                }
            }
        } catch (UnsupportedOperationException e) {
            LogUtils.w("per app vpn => " + e);
            changeState(Constants.State.NOT_SUPPORT_APP);
        }
        return builder.establish();
    }

    private void addApp(Builder builder, String app, boolean allowed) {
        // Empty names come from blank entries such as a trailing comma.
        if (app.isEmpty()) return;
        try {
            if (allowed) {
                builder.addAllowedApplication(app);
            } else {
                builder.addDisallowedApplication(app);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged and skipped, so one uninstalled app does not abort the
            // rule list.
            LogUtils.w("app not installed => " + app);
        }
    }

    /** tun2socks needs a moment to listen on sock_path, so the fd is offered a few times. */
    private boolean sendFd(int fd) {
        // The waits grow by 100 ms per try, 100 to 500 ms, about 1.5 s in total before giving up.
        // An interrupt ends the attempt at once with false.
        String path = Constants.Path.BASE + "/sock_path";
        for (int tries = 1; tries <= 5; tries++) {
            try {
                Thread.sleep(100L * tries);
            } catch (InterruptedException e) {
                return false;
            }
            if (System.sendfd(fd, path) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every step checks for null or works on an idle object, so this runs both at the start of
     * startRunner and after any failure. fobLive is stopped but kept, so stopRunner can still read
     * its last result.
     */
    private void cleanUp() {
        if (fobLive != null) {
            fobLive.stopCheck();
        }
        FobTraffic.get().disconnect();
        SsOperator.get().killProcess();
        if (vpnThread != null) {
            vpnThread.stopThread();
            vpnThread = null;
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (IOException ignored) {
            }
            conn = null;
        }
    }

    @Override
    public void stopRunner(boolean stopService) {
        changeState(Constants.State.STOPPING);
        cleanUp();
        // Read after cleanUp, since only the stopped check's last info is final; the field is
        // cleared afterwards.
        if (fobLive != null) {
            updateLiveInfo(fobLive.getLastLiveInfo());
            fobLive = null;
        }
        // The upload info is read after FobTraffic.disconnect in cleanUp and reported as the last
        // rate.
        updateTrafficRate(FobTraffic.get().getUploadInfo());
        changeState(Constants.State.STOPPED);
        if (stopService) {
            stopBackgroundService();
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void stopBackgroundService() {
        stopSelf();
    }
}
