/*
 * Runs a Shadowsocks VPN session from an Activity by binding to ShadowsocksVpnService over its
 * AIDL interface and passing the service's state callbacks on to a VpnStateListener. connect
 * stores the server settings from the response and asks the system for VPN permission. Once
 * permission exists, either at once or through onActivityResult, startShadowsocks builds an
 * SsConfig and hands it to the bound service. Status changes reach ServiceCallback and are
 * replayed on the UI thread, where they update the connected flag, LineManager and
 * ConnectionTracker. The Activity is held weakly, and onDestroy clears it and the listener, after
 * which callbacks and starts return early.
 */
package com.brivotra.shadowsocks.vpn;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.tordevio.core.util.ToastUtils;
import com.tordevio.core.prefs.executor.MainThreadExecutor;
import com.tordevio.core.log.LogUtils;
import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.IShadowsocksCallback;
import com.dralarex.shadowsocks.IShadowsocksService;
import com.dralarex.shadowsocks.ShadowsocksVpnService;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.database.TrafficUploadInfo;
import com.dralarex.shadowsocks.database.VpnLiveInfo;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.R;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.entity.BoostInfo;
import com.brivotra.shadowsocks.entity.RspAppInfo;
import com.brivotra.shadowsocks.entity.RspConnect;
import com.brivotra.shadowsocks.entity.conf.ProxyAppInfo;
import com.brivotra.shadowsocks.event.AnalyticsFacade;
import com.brivotra.shadowsocks.logupload.ConnectionTracker;
import com.brivotra.shadowsocks.logupload.InternalLogUploader;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.utils.PrefsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class StartSSHelper implements VpnConnection {
    public static final int REQUEST_CODE_VPN_PERMISSION = 10;
    public static final int REQUEST_CODE_VPN = 11;
    public static final int OPTION_ONE = 1;
    public static final int OPTION_TWO = 2;

    final String TAG = StartSSHelper.class.getSimpleName();

    /**
     * Counts bind attempts that startShadowsocks makes while the service is unbound. It is reset
     * to zero when a start gets past the binding check, and when the retries run out.
     */
    private int retryCount = 0;

    /**
     * Counting from zero, the calls to startShadowsocks raise the count to 1, 2 and 3, each time
     * with a rebind. The fourth call sees 3 > 2 and reports a disconnect. That gives three rebinds
     * about one second apart.
     */
    private boolean isRetryExhausted() {
        return retryCount > 2;
    }

    /**
     * Written only on the UI thread by the status runnable or by setConnected. Every status resets
     * it to false, and only CONNECTED sets it back to true.
     */
    private boolean connected;
    /**
     * Cached routing mode. It is refreshed from the service when possible, and when that is empty
     * it falls back to the route stored in PrefsUtils.
     */
    private String model;

    private long lastUpdateTime;
    /**
     * Server settings chosen by connect. startShadowsocks refuses to start and reports a
     * disconnect while this is null.
     */
    private BoostInfo boostInfo;
    private IShadowsocksService shadowsocksService = null;
    static class VpnException extends Throwable {
        VpnException(String msg) {
            super(msg);
        }
    }

    private ServiceCallback serviceCallback = null;
    /**
     * On connect, the current service state is pushed through the new callback right away, so the
     * listener learns the status without waiting for a change. A RemoteException here is
     * swallowed, which leaves model possibly empty for the fallback below.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            shadowsocksService = IShadowsocksService.Stub.asInterface(service);
            serviceCallback = new ServiceCallback();
            try {
                model = shadowsocksService.getModel();
                shadowsocksService.registerCallback(serviceCallback);
                serviceCallback.onStatusChanged(shadowsocksService.getState());
            } catch (RemoteException ignored) {
            }
            // Without an Activity there is nothing to read preferences from, so the method returns
            // before logging.
            if (TextUtils.isEmpty(model)) {
                if (activityRef == null) {
                    return;
                }
                model = PrefsUtils.getRoute(activityRef.get());
            }

            LogUtils.i("onServiceConnected " + model);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Unregistering can fail once the remote side is gone. That failure is only logged so
            // that the listener is still notified and the references are cleared.
            if (shadowsocksService != null) {
                try {
                    shadowsocksService.unregisterCallback(serviceCallback);
                } catch (RemoteException e) {
                    LogUtils.w("onServiceDisconnected unregisterCallback error = " + e);
                }
            }
            LogUtils.i("onServiceDisconnected ");
            if (listener != null) {
                listener.onDisconnected("");
            }
            shadowsocksService = null;
            serviceCallback = null;
        }
    };
    /**
     * -100 means no status has been recorded yet. It is updated only when onStatusChanged reaches
     * its last line, and the UI runnable reads it when it actually runs.
     */
    int lastStatus = -100;
    /**
     * Receives status and progress reports from the service. They may arrive off the UI thread, so
     * any listener or UI work is posted through the Activity.
     */
    class ServiceCallback extends IShadowsocksCallback.Stub {

        @Override
        public void onLastTimeTraffic(TrafficUploadInfo info) throws RemoteException {
            LogUtils.i("TrafficUploadInfo = > " + info);
        }

        @Override
        public void onLastLiveInfo(VpnLiveInfo info) throws RemoteException {
        }

        @Override
        public void onProcessChanged(String msg) throws RemoteException {
            LogUtils.w("onProcessChanged => "+msg);
            if (activityRef == null) return;
            Activity activity = activityRef.get();
            if (activity != null) {
                // Only messages with the "error:" prefix close the current tracking record, first
                // marking it as an error and then finishing it.
                activity.runOnUiThread(() -> {
                    if (msg.startsWith("error:")) {
                        ConnectionTracker.getInstance().markError(msg);
                        ConnectionTracker.getInstance().finish();
                    }
                });
            }

        }

        @Override
        public void onStatusChanged(int status) throws RemoteException {
            // A NullPointerException anywhere in this block is ignored, and lastStatus is still
            // updated afterwards.
            try {
                // This returns from inside the try, so lastStatus keeps its old value and the
                // listener never sees this status.
                if (status == Constants.State.NOT_SUPPORT_APP) {
                    AppConfigManager.getInstance().setBypassAppSupport(false);
                    LogUtils.w("save not support app");
                    return;
                }
                // The local port is bumped for later starts, and the status is still passed on to
                // the listener below.
                if (status == Constants.State.SYSTEM_ERROR) {
                    AppConfigManager.getInstance().incrementLocalPort();
                }
                if (activityRef == null) return;
                if (listener == null ) return;
                Activity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                // Records UDP support and restarts the session on the UI thread. It then falls
                // through, so the listener also receives CHANGE_TO_UDP itself after the CONNECTING
                // it was shown.
                if (status == Constants.State.CHANGE_TO_UDP) {
                    LogUtils.i("change to udp");
                    AppConfigManager.getInstance().setUdpSupported(true);

                    activity.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            if (listener == null) return;
                            listener.onStatusChanged(Constants.State.CONNECTING);
                            startShadowsocks();
                        }
                    });
                }
                LogUtils.i("onStatusChanged status = " + status);
                // Every status except CONNECTED marks LineManager as not connected. Only CONNECTED
                // triggers the internal log upload and onConnected.
                activity.runOnUiThread(() -> {
                    connected = false;
                    if (listener != null) {
                        listener.onStatusChanged(status);
                    }
                    if (status == Constants.State.CONNECTED) {
                        LineManager.getInstance().setConnected(true);
                        InternalLogUploader.getInstance().upload(false);
                        connected = true;
                        if (listener != null) {
                            listener.onConnected();
                        }
                    } else {
                        LineManager.getInstance().setConnected(false);
                    }
                    // A STOPPED report counts as a disconnect only when lastStatus, read at this
                    // point, is not -100.
                    if (status == Constants.State.STOPPED && lastStatus != -100) {
                        if (listener != null) {
                            listener.onDisconnected("");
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
                    // Fatal states tear down both the line and the service session through stop,
                    // which reports the disconnect to the listener.
                    if (status == Constants.State.ERROR || status == Constants.State.DEAD) {

                        LogUtils.i("AdConstants.State:"+status);
                        LineManager.getInstance().disconnect();
                        stop();
                    }
                });
            } catch (NullPointerException e) {
                // ignore
            }

            lastStatus = status;
        }
    }

    private VpnConnection.VpnStateListener listener;
    private WeakReference<Activity> activityRef;

    /**
     * Keeps only a weak reference, so this helper does not keep the Activity alive.
     */
    public StartSSHelper(Activity mActivity, VpnStateListener invokeProxyListener) {
        listener = invokeProxyListener;
        activityRef = new WeakReference<>(mActivity);
    }

    /**
     * Leaves any service binding in place, so unbind must be called separately. Callbacks that
     * arrive later find null references and return.
     */
    @Override
    public void onDestroy() {
        listener = null;
        activityRef = null;
        serviceCallback = null;
        LogUtils.i("onDestroy()...");
    }

    /**
     * VpnService.prepare returns null when this app already holds VPN consent, and then the
     * session starts directly. Otherwise the system consent screen is launched and the flow
     * continues in onActivityResult.
     */
    private void requestPermissionAndStart() {
        if (activityRef == null) return;
        Activity activity = activityRef.get();
        if (activity == null) return;

        Intent intent = VpnService.prepare(activity);
        if (intent != null) {
            try {
                LogUtils.i("startSS but need to request system permission");
                activity.startActivityForResult(intent, REQUEST_CODE_VPN_PERMISSION);
            } catch (Exception e) {
                // Some devices cannot show the consent screen. The device model is sent to
                // analytics, a toast is shown, and the attempt ends with a disconnect.
                HashMap<String, String> map = new HashMap<>();
                map.put("device", Build.MODEL +","+ Build.MANUFACTURER+","+ Build.BRAND);
                AnalyticsFacade.getInstance().logEventParams(activity, "device_novpn", map);
                LogUtils.e("request vpn system permission error e = " + e);
                ToastUtils.showResToastWithDuration(activity, R.string.novpn, Toast.LENGTH_SHORT);

                if (listener != null) {
                    listener.onDisconnected("vpn permission error = " + e.getMessage());
                }
            }

        } else {
            ConnectionTracker.getInstance().markSetupProfile();
            LogUtils.i("startSS and has system permission");
            startShadowsocks();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Both outcomes mark the profile setup step. Only RESULT_OK continues to the
                // start, and anything else ends the attempt with a disconnect.
                if (requestCode == REQUEST_CODE_VPN_PERMISSION) {
                    ConnectionTracker.getInstance().markSetupProfile();
                    if (resultCode == Activity.RESULT_OK) {
                        startShadowsocks();
                    } else {
                        if (listener != null) {
                            listener.onDisconnected("user cancle vpn permission resultCode "+resultCode);
                        }
                    }
                }
    }

    /**
     * The VPN mode in LineManager decides whether the SSW or the plain Shadowsocks settings from
     * the response are used. If a listener is set but the Activity is gone, the method returns
     * before storing them.
     */
    @Override
    public void connect(RspConnect response) {
            if (listener != null) {
                Activity activity = activityRef.get();
                if (activity == null) return;
                listener.showMessage(activity.getString(R.string.connected));
            }
            if (LineManager.getInstance().isSswMode()) {
                boostInfo = response.config.sswConf;
            } else {
                boostInfo = response.config.ssConf;
            }

            requestPermissionAndStart();
    }

    /**
     * Only unbinds when a service reference is held, so a second call does nothing.
     */
    @Override
    public void unbind() {
        if (activityRef == null) return;
        Activity activity = activityRef.get();
        if (activity == null) return;
        if (shadowsocksService != null) {
            activity.unbindService(serviceConnection);
            LogUtils.i("unbindService...");
            shadowsocksService = null;
        }
    }

    /**
     * The cached model is updated only when the service is bound and the value is non-null.
     */
    @Override
    public void changeModel(String model) {
            if (shadowsocksService != null && model != null) {
            try {
                this.model = model;
                shadowsocksService.changeModel(model);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean stop() {
            return stopWithCallback(null);
    }

    /**
     * Counts CONNECTING as running as well as CONNECTED. Any failure, including a dead binder, is
     * reported as not running.
     */
    @Override
    public boolean isVpnRunning() {
        if (shadowsocksService == null) {

            return false;
        }
        try {
            int state = shadowsocksService.getState();
            if (state == Constants.State.CONNECTED) {
                return true;
            } else if (state == Constants.State.CONNECTING) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. The binding is completed asynchronously in
     * serviceConnection.
     */
    @Override
    public void bindVpnService() {
        if (activityRef == null) {
            return ;
        }
        Activity activity = activityRef.get();
        if (activity == null) {
            return ;
        }

        Intent intent = new Intent(activity, ShadowsocksVpnService.class);
        intent.setAction(Constants.Action.SERVICE);
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        LogUtils.i("bindService...");
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * Checks the service first, then the stored route, and never returns null: an empty result
     * becomes "".
     */
    @Override
    public String getModel() {
        if (shadowsocksService != null) {
            try {
                model = shadowsocksService.getModel();
            } catch (RemoteException ignored) {
            }
        }
        if (TextUtils.isEmpty(model)) {
            if (activityRef != null) {
                model = PrefsUtils.getRoute(activityRef.get());
            }
        }
        if (TextUtils.isEmpty(model)) {
            return "";
        } else {
            return model;
        }
    }

    /**
     * Stops the service only in CONNECTED, CONNECTING or ERROR. The return value tells whether a
     * stop was issued. In every other state the listener is told about the disconnect at once, and
     * the callback is not used.
     */
    @Override
    public boolean stopWithCallback(StopCallback callback) {
        LogUtils.i("stopVpn callback = " + callback);
        try {
            boolean disconnected = false;
            if (shadowsocksService != null) {
                int state = shadowsocksService.getState();
                if (state == Constants.State.CONNECTED || state == Constants.State.CONNECTING || state == Constants.State.ERROR) {
                    disconnected = true;
                    LogUtils.i("do call shadowsocks onDisConnected");
                    shadowsocksService.stop();
                }
            }

            if (disconnected) {
                LogUtils.i("disconnect with callback");
                // The no-argument Handler runs on the calling thread's Looper, so this must be
                // called from a Looper thread. After 300 ms LineManager disconnects and notifies
                // through StartSSDisconnectCallback.
                new Handler().postDelayed(() -> LineManager.getInstance().disconnectAndNotify(new StartSSDisconnectCallback(this, callback)), 300);
            } else {
                if (listener != null) {
                    LogUtils.i("stopVpn but state is disConnected4");
                    listener.onDisconnected("");
                }
            }
            return disconnected;
        } catch (RemoteException e) {
            LogUtils.e("stop Vpn e => " + e);
        }
        return false;
    }

    /**
     * Must run on the main thread, because retries are posted there and the service is started
     * through the Activity.
     */
    public void startShadowsocks() {
        if (shadowsocksService == null) {
            if (isRetryExhausted()) {
                retryCount = 0;
                LogUtils.i("sss is null and onDisConnected ");
                if (listener != null) {
                    listener.onDisconnected("sss is null and onDisConnected ");
                }
                return;
            }
            retryCount++;
            bindVpnService();
            LogUtils.w("retry bind Service");
            MainThreadExecutor.postDelayed(this::startShadowsocks,1000L);
            return;
        }

            if (boostInfo == null) {
                LogUtils.i("onPrepareSSSuccess,but config is null");
                if (listener != null) {
                    listener.onDisconnected("onPrepareSSSuccess,but config is null");
                }
                return;
            }

        if (activityRef == null) return;
        retryCount = 0;
        Activity activity = activityRef.get();
        if (activity == null) return;
            SsConfig config ;
            // Starting the service as well as binding it keeps it running after the Activity
            // unbinds, by standard Android service rules.
            activity.startService(new Intent(activity, ShadowsocksVpnService.class));
        try {

            // Any exception while the config is built or sent lands in the catch below, including
            // one from a null ProxyAppInfo or a RemoteException from start. It closes the tracking
            // record and reports a disconnect.
            ProxyAppInfo appInfo = LineManager.getInstance().getProxyAppInfo();
            LogUtils.i("real start shadowsocks...");

            config = new SsConfig(BaseApp.appFlavor, boostInfo.server, boostInfo.password, boostInfo.method, boostInfo.port);
            config.username = boostInfo.username;
            config.url = boostInfo.url;
            config.server = boostInfo.server;
            config.bypass = appInfo.bypass;
            config.proxyApps = appInfo.isProxyApp;
            config.individual = appInfo.apps;
            config.directApps = appInfo.mDirectApps;
            config.route = LineManager.getInstance().getRoute();
            config.route_path = RspAppInfo.getRoutePath();
            config.isSupportApp = AppConfigManager.getInstance().isAppVpnSupported();
            config.isChinaDns = true;
            config.udpdns = AppConfigManager.getInstance().isUdpRelayEnabled();
            // In SSW mode the host falls back to the server address when it is empty. Multiplexing
            // follows the server setting here and is always off otherwise.
            if (LineManager.getInstance().isSswMode()) {
                config.proto = "SSW";
                if (TextUtils.isEmpty(boostInfo.host)) {
                    config.host = boostInfo.server;
                } else {
                    config.host = boostInfo.host;
                }
                config.isUseGo = true;
                config.isEnableMpx = boostInfo.enableMpx;
            } else {
                config.isEnableMpx = false;
            }
            // Records connection details for the tracking record before the start request.
            // markConnectSuccess is called here, before the service has reported CONNECTED.
            ConnectionTracker.getInstance().setMethod(config.method);
            ConnectionTracker.getInstance().setRoutePath(config.route_path);
            if (!config.isSupportApp) {
                ConnectionTracker.getInstance().setSupportApp(false);

            }
            if (AppConfigManager.getInstance().isUdpSupported()) {
                ConnectionTracker.getInstance().setTcpDnsFail(true);
            }
            ConnectionTracker.getInstance().markConnectSuccess();
            LogUtils.iFormat(TAG, config.toString(), true);
            shadowsocksService.start(config);
        } catch (Exception e) {
            LogUtils.w("startServices but exception => " + e);
            ConnectionTracker.getInstance().markError("startServices but exception => " + e);
            ConnectionTracker.getInstance().finish();
            if (listener != null) {
                listener.onDisconnected("startServices but exception => " + e);
            }
        }

    }

    /**
     * Lets callers override the flag that the status callback otherwise keeps.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
