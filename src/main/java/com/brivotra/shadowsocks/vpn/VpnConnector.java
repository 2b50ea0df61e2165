/*
 * Runs one VPN session on behalf of an activity. connect stores the server settings, prepareVpn
 * asks the system for VPN consent when needed, and startVpn starts and binds ShadowVPNService with
 * an intent carrying those settings. Once the service is bound, serviceConnection registers
 * statusListener, which turns each reported state into UI-thread listener calls and line-manager
 * updates, and into a stop on error. stopWithCallback halts a running service and, after a short
 * delay, asks the line manager to disconnect, with DisconnectCallback reporting completion. The
 * activity is held weakly, and onDestroy drops it and the listener so later callbacks return
 * early.
 */
package com.brivotra.shadowsocks.vpn;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.tordevio.core.prefs.executor.MainThreadExecutor;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.ToastUtils;
import com.dralarex.shadowsocks.Constants;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.R;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.available.ProcessNetworkBinder;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.BoostInfo;
import com.brivotra.shadowsocks.entity.RspConnect;
import com.brivotra.shadowsocks.entity.conf.ProxyAppInfo;
import com.brivotra.shadowsocks.logupload.InternalLogUploader;

import java.lang.ref.WeakReference;

import org.shadowvpn.shadowvpn.service.ShadowVPNService;

public class VpnConnector implements VpnConnection {

    /**
     * prepareVpn sends REQUEST_CODE_VPN_PERMISSION and onActivityResult acts on it;
     * REQUEST_CODE_VPN is accepted there but does nothing.
     */
    public final static int REQUEST_CODE_VPN = 10;
    public final static int REQUEST_CODE_VPN_PERMISSION = 11;

    /**
     * Used as the bind flags; 0x001 equals Context.BIND_AUTO_CREATE, so binding creates the
     * service if it does not exist.
     */
    public final static int BIND_AUTO_CREATE = 0x001;

    public final static int BIND_FLAG_OTHER = 0x002;

    /**
     * Weak so the connector does not keep a finished activity alive; every use must handle a
     * cleared reference, and onDestroy nulls the reference itself.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Set only in onServiceConnected and cleared on unbind or service loss; while null,
     * isVpnRunning reports false and stopWithCallback stops nothing.
     */
    private ShadowVPNService vpnService;

    private VpnStateListener listener;

    /**
     * Settings from the last connect call; startVpn refuses to run while this is null.
     */
    private BoostInfo config;

    private long connectTime;

    /**
     * True only while the latest status the service reported was CONNECTED, because every status
     * change resets it first.
     */
    private boolean connected;

    public VpnConnector(Activity activity, VpnConnection.VpnStateListener listener) {
        this.listener = listener;
        activityRef = new WeakReference<>(activity);
    }

    /**
     * 启动VPN模式
     */
    private void startVpn() {
        if(activityRef == null){
            return;
        }
        Activity activity =  activityRef.get();
        if(activity == null){
            return;
        }
        // Guards a permission result that arrives before any connect, when there are no server
        // settings to send.
        if (config == null) {
            LogUtils.w("config is null");
            return;
        }
        LogUtils.i("config " + config);

        Intent intent = new Intent(activity, ShadowVPNService.class);
        intent.putExtra("extra_vpn_title", BaseApp.appFlavor);
        intent.putExtra("extra_vpn_server_ip", config.server);
        intent.putExtra("extra_vpn_port", config.port);
        intent.putExtra("extra_vpn_password", config.password);
        intent.putExtra("extra_vpn_user_token", config.token);

        intent.putExtra("extra_vpn_header_key", config.header_key);

        intent.putExtra("extra_vpn_local_ip", config.net);
        intent.putExtra("extra_vpn_maximum_transmission_units", config.mtu);
        intent.putExtra("extra_vpn_concurrency", config.encrypt);

        intent.putExtra("extra_vpn_bypass_china_routes", false);

        // Per-app routing rules come from the line manager and are passed as four extras, next to
        // the support flag from AppConfigManager.
        ProxyAppInfo proxyAppInfo = LineManager.getInstance().getProxyAppInfo();
        LogUtils.i("proxyAppInfo " + proxyAppInfo);
        intent.putExtra("extra_bypass_app", proxyAppInfo.bypass);
        intent.putExtra("extra_if_proxy_apps", proxyAppInfo.isProxyApp);
        intent.putExtra("extra_proxy_apps", proxyAppInfo.apps);
        intent.putExtra("extra_direct_apps", proxyAppInfo.mDirectApps);
        intent.putExtra("extra_is_support_apps", AppConfigManager.getInstance().isAppVpnSupported());
        intent.putExtra("extra_is_add_dns", false);

        // Starting first keeps the service alive after the connector unbinds; binding then hands
        // the binder to serviceConnection, which registers statusListener.
        activity.startService(intent);

        activity.bindService(intent, serviceConnection, BIND_AUTO_CREATE);

    }

    /**
     * 准备vpn，需要时先请求VPN权限
     */
    private void prepareVpn() {

        if(activityRef == null){
            return;
        }
        Activity activity =  activityRef.get();
        if(activity == null){
            return;
        }

        // VpnService.prepare returns null when the app already holds VPN consent, so the service
        // starts at once; otherwise the returned intent opens the system consent screen, whose
        // answer arrives in onActivityResult.
        Intent intent = VpnService.prepare(activity);
        if (intent != null) {
            try {
                activity.startActivityForResult(intent, REQUEST_CODE_VPN_PERMISSION);
            } catch (Exception e) {
                LogUtils.e("exception => " + e);
                ToastUtils.showResToastWithDuration(activity, R.string.novpn, Toast.LENGTH_SHORT);
                if (null != listener) {
                    listener.onDisconnected("vpn permission error = " + e.getMessage());
                }
            }
        } else {
            startVpn();
        }
    }

    @Override
    public void changeModel(String model) {

    }

    @Override
    public String getModel() {
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the permission request acts: RESULT_OK goes on to startVpn, and any other code
        // reports a disconnect naming it, e.g. a cancelled dialog gives RESULT_CANCELED, which is
        // 0.
        switch (requestCode) {
            case REQUEST_CODE_VPN:
                break;
            case REQUEST_CODE_VPN_PERMISSION:
                if (resultCode != Activity.RESULT_OK ) {
                    if (null != listener) {
                        listener.onDisconnected("user cancle vpn permission resultCode "+ resultCode);
                    }
                    return;
                }
                startVpn();
                break;
            default:
                return;
        }
    }

    @Override
    public void connect(RspConnect config) {
        // When a listener is set and the activity is already gone, the method returns without
        // storing the settings or preparing the VPN.
        if (listener != null) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            listener.showMessage(activity.getString(R.string.connected));
        }
        // Only the gtsConf part of the response is kept; prepareVpn then either starts the VPN or
        // waits for the permission result.
        this.config = config.config.gtsConf;
        prepareVpn();
    }

    @Override
    public void unbind() {
        LogUtils.i("gts  unbindService...");
        if(activityRef == null){
            return;
        }
        Activity activity =  activityRef.get();
        if(activity == null){
            return;
        }
        // Unbinds only while a service is bound, because unbindService on a connection that is not
        // bound throws IllegalArgumentException.
        if (vpnService != null) {
            activity.unbindService(serviceConnection);
            vpnService = null;
        }
    }

    @Override
    public boolean stop() {
        return stopWithCallback(null);
    }

    /**
     * Handed to the bound service in onServiceConnected; its two methods receive progress text and
     * state codes.
     */
    private ShadowVPNService.a_2 statusListener = new ShadowVPNService.a_2() {
        @Override
        public void onProcessChanged(String log) {
            if (activityRef == null) {
                return;
            }
            LogUtils.i(log);

        }

        @Override
        public void onStatusChanged(final int status) {
            if (activityRef == null) {
                return;
            }
            if (listener == null) {
                return;
            }


            LogUtils.i("onStatusChanged status => " + status);
            final Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // The work moves to the UI thread, so listener calls and the connected flag are
            // handled there.
            activity.runOnUiThread(() -> {
                // Cleared first, so any state other than CONNECTED leaves the connector reporting
                // not connected.
                connected = false;
                if (listener != null) {
                    listener.onStatusChanged(status);
                }

                if (status == Constants.State.CONNECTED) {
                    LineManager.getInstance().setConnected(true);
                    InternalLogUploader.getInstance().upload(false);
                    connected = true;
                    LogUtils.i("gts connect vpn success");

                    if (listener != null) {
                        listener.onConnected();
                    }
                } else {
                    LineManager.getInstance().setConnected(false);
                }

                // On STOPPED the UI is told and, on API 21 and up, the process network binding is
                // cleared.
                if (status == Constants.State.STOPPED) {

                    if (listener != null) {
                        listener.onDisconnected("");
                    }

                    if (Build.VERSION.SDK_INT >= 21) {
                        ProcessNetworkBinder.getInstance().clearBindNetwork();
                    }
                }

                if (status == Constants.State.STOPPING) {
                    if (listener != null) {
                        listener.showMessage(activity.getString(R.string.start_tran_pro));
                    }
                }

                if (status == Constants.State.CONNECTING) {
                    if (listener != null) {
                        listener.showMessage(activity.getString(R.string.traning));
                    }
                }

                // ERROR and DEAD both end the session: the line manager disconnects, then stop
                // runs, which does nothing more unless vpnService.d() returns true.
                if (status == Constants.State.ERROR || status == Constants.State.DEAD) {
                    LogUtils.i("Constants.State.ERROR");
                    LineManager.getInstance().disconnect();
                    stop();
                }
            });
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null service from the binder is logged and no status listener is registered, so no
            // states reach the UI.
            ShadowVPNService.c_2 binder = (ShadowVPNService.c_2) service;
            LogUtils.i("gts onServiceConnected");
            vpnService = binder.a();
            if (vpnService == null) {
                LogUtils.e(" onServiceConnected mShadowVPNService null");
                return;
            }
            vpnService.f(statusListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            vpnService = null;
            LogUtils.i("gts onDisConnected2");
            if (listener != null) {
                listener.onDisconnected("gts onDisConnected");
            }

        }
    };

    /**
     * 判断当前连接状态
     *
     * @return 是否还是连接状态
     */
    @Override
    public boolean isVpnRunning() {
        LogUtils.i("judgeConnectState mShadowVPNService = " + vpnService);
        // A missing service, or any exception from the query, counts as not running.
        if (vpnService != null) {
            try {
                boolean isRunning = vpnService.d();
                LogUtils.i("judgeConnectState isRunning = " + isRunning);
                return isRunning;
            } catch (Exception e) {
                LogUtils.w("judgeConnectState error => " + e);
            }
        }
        return false;
    }

    @Override
    public void bindVpnService() {
        LogUtils.d("gts bindService...");
        if(activityRef == null){
            return;
        }
        Activity activity =  activityRef.get();
        if(activity == null){
            return;
        }
        Intent intent = new Intent(activity, ShadowVPNService.class);
        activity.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }


    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean stopWithCallback(StopCallback callback) {
        LogUtils.i("stop Vpn ");

        // The result is true only when a bound service returned true from d() and i() was then
        // called on it; with no bound service nothing is stopped and false is returned.
        boolean isShadowVPNRunning = false;
        if (vpnService != null) {
            LogUtils.e("isShadowVPNRunning  " + vpnService.d());
            if (vpnService.d()) {
                vpnService.i();
                isShadowVPNRunning = true;
            }
        } else {
            LogUtils.e("mShadowVPNService null ");
        }

        if (isShadowVPNRunning) {
            LogUtils.i("disconnect gts with callback");
            // The remote disconnect is posted 300 ms later on the main thread, and
            // DisconnectCallback runs the caller's callback whether that request succeeds or
            // fails; if no service was running, the callback is never invoked.
            MainThreadExecutor.postDelayed(
                    () -> {
                        LineManager.getInstance().disconnectAndNotify(new DisconnectCallback(this, callback));
                    }
                    , 300L
            );
            // The listener hears of the disconnect right away, before the delayed request runs.
            if (listener != null) {
                LogUtils.i("gts onDisConnected4");
                listener.onDisconnected("");
            }
        }
        return isShadowVPNRunning;

    }

    @Override
    public void onDestroy() {
        // Clearing both makes statusListener and the methods that use the activity return early,
        // so no UI work reaches a destroyed activity.
        listener = null;
        activityRef = null;
    }

}
