/*
 * An abstract VPN service that tracks a connection state and reports it to remote clients through
 * a binder interface. Clients register an IShadowsocksCallback. The most recent one is also held
 * directly and gets status and process messages, while every registered one sits in a
 * RemoteCallbackList and gets live-info and traffic broadcasts. All callback deliveries, and the
 * state write in changeState, are posted to the main-thread handler, so they run in posting order.
 * Subclasses supply startRunner and stopRunner, which start and vpnStop reach only when state is
 * neither CONNECTING nor STOPPING.
 */
package com.dralarex.shadowsocks;

import android.content.Context;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tordevio.core.log.LogUtils;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.database.TrafficUploadInfo;
import com.dralarex.shadowsocks.database.VpnLiveInfo;
import com.dralarex.shadowsocks.operator.SsCallback;
import com.dralarex.shadowsocks.operator.SsOperator;

public abstract class BaseService extends VpnService implements SsCallback {

    /**
     * Volatile because binder methods can read it on binder threads while changeState writes it
     * from the main-thread handler.
     */
    protected volatile int state = Constants.State.INIT;

    /**
     * Holds only the latest registration; registering replaces it, and registering null clears it.
     */
    protected IShadowsocksCallback callback = null;

    /**
     * Mirrors the successful registrations in callbacks, so the broadcasts can skip beginBroadcast
     * when it is zero.
     */
    private int callbacksCount = 0;
    private RemoteCallbackList<IShadowsocksCallback> callbacks = new RemoteCallbackList<>();

    protected Handler handler = new Handler(Looper.getMainLooper());

    public abstract void stopRunner(boolean stopService);

    public abstract String getTag();

    public abstract Context getContext();

    public abstract void startRunner(SsConfig ssConfig);

    public abstract void stopBackgroundService();

    IShadowsocksService.Stub binder = new IShadowsocksService.Stub() {
        @Override
        public void unregisterCallback(IShadowsocksCallback cb) throws RemoteException {
            // Only a registration that the list accepted is counted down, so the count stays in
            // step with the list; the direct callback is cleared only when it is cb.
            if (cb != null && callbacks.unregister(cb)) {
                callbacksCount--;
            }
            if (cb != null && callback != null && callback.asBinder() == cb.asBinder()) {
                callback = null;
            }
        }

        @Override
        public void registerCallback(IShadowsocksCallback cb) throws RemoteException {
            // Assigned before the null check, so a null cb clears the direct callback while the
            // list is left unchanged.
            callback = cb;
            if (callback != null && callbacks.register(callback)) {
                callbacksCount++;
            }
        }

        @Override
        public void start(SsConfig ssConfig) {
            // A start request during CONNECTING or STOPPING does not start anything and pushes the
            // state to ERROR instead.
            if (state != Constants.State.CONNECTING && state != Constants.State.STOPPING) {
                startRunner(ssConfig);
            } else {
                LogUtils.e("error:start failed.." + state);
                changeState(Constants.State.ERROR);
            }
        }

        @Override
        public void stop() {
            vpnStop();
        }

        @Override
        public int getState() {
            // Reports the liveness-checked state from getSSState rather than the raw field.
            return getSSState();
        }

        @Override
        public int changeModel(String route) {
            return SsOperator.get().changeRoute(route);
        }

        @Override
        public String getModel() throws RemoteException {
            return SsOperator.get().getRoute();
        }

    };

    /**
     * Delivers only to the direct callback, on the main thread; a remote failure is logged and
     * dropped.
     */
    private void callChange(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        callback.onProcessChanged(msg);
                    } catch (RemoteException e) {
                        LogUtils.w("onProcessChanged Error => " + e);
                    }
                }
            }
        });
    }

    /**
     * Routes by prefix: "error:" forwards the message and sets ERROR, "ssw-error:" only forwards
     * it, and "retry:" kills the process before forwarding. For example, "retry:x" calls
     * killProcess and then callChange. Any other non-empty message is only logged.
     */
    @Override
    public void changeProcess(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        LogUtils.i("changeProcess => " + msg);
        if (msg.startsWith("error:")) {
            callChange(msg);
            changeState(Constants.State.ERROR);
        } else if (msg.startsWith("ssw-error:")) {
            callChange(msg);
        } else if (msg.startsWith("retry:")) {
            SsOperator.get().killProcess();
            callChange(msg);
        }
    }

    @Override
    public void changeState(int state) {
        changeState(state, null);
    }

    public int getSSState() {
        // A stored CONNECTED is checked against the process: if the process is gone this returns
        // DEAD and leaves the field as CONNECTED.
        if (state == Constants.State.CONNECTED) {
            if (SsOperator.get().isSsProcessAlive()) {
                return Constants.State.CONNECTED;
            } else {
                return Constants.State.DEAD;
            }
        }
        return state;
    }

    protected void updateLiveInfo(final VpnLiveInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Every beginBroadcast must be paired with finishBroadcast, so failures are caught
                // per item inside the loop and finishBroadcast always runs after it.
                if (callbacksCount > 0) {
                    int n = callbacks.beginBroadcast();
                    for (int i = 0; i < n; i++) {
                        try {
                            callbacks.getBroadcastItem(i).onLastLiveInfo(info);
                        } catch (Exception e) {
                            LogUtils.e("updateLiveInfo => " + e);
                        }
                    }
                    callbacks.finishBroadcast();
                }
            }
        });
    }

    protected void updateTrafficRate(final TrafficUploadInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callbacksCount > 0) {
                    int n = callbacks.beginBroadcast();
                    for (int i = 0; i < n; i++) {
                        try {
                            callbacks.getBroadcastItem(i).onLastTimeTraffic(info);
                        } catch (Exception e) {
                            LogUtils.e("updateTrafficRate => " + e);
                        }
                    }
                    callbacks.finishBroadcast();
                }
            }
        });
    }

    /**
     * While CONNECTING or STOPPING the request is silently ignored, unlike start, which reports
     * ERROR.
     */
    public void vpnStop() {
        if (state != Constants.State.CONNECTING && state != Constants.State.STOPPING) {
            stopRunner(true);
        }
    }

    /**
     * Logs at once but applies the change later on the main thread. A value equal to the current
     * state is dropped, so repeats send no notice. The direct callback hears the new state before
     * the field changes, and the field is still updated if that call throws.
     */
    public void changeState(final int newState, String msg) {
        LogUtils.w("changeState = " + newState + " | msg = " + msg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != newState) {
                    if (callback != null) {
                        try {
                            callback.onStatusChanged(newState);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    state = newState;
                }
            }
        });
    }
}
