/*
 * Passes the end of a disconnect request back to whoever called VpnConnector.stopWithCallback: on
 * either outcome it logs and then runs the optional stop callback.
 */
package com.brivotra.shadowsocks.vpn;

import com.tordevio.core.log.LogUtils;
import com.brivotra.shadowsocks.api.AppApi;
import com.brivotra.shadowsocks.entity.RspBase;

class DisconnectCallback extends AppApi.ApiCallback<RspBase> {
    final VpnConnector outer;
    final VpnConnection.StopCallback callback;

    DisconnectCallback(VpnConnector vpnConnector, VpnConnection.StopCallback callback) {
        outer = vpnConnector;
        this.callback = callback;
    }
    /**
     * A failed request still completes the stop, so a waiting caller is released even on a server
     * error; a null callback means no one is notified.
     */
    @Override
    public void onFailure2(String error) {
        LogUtils.i("disconnect  onError");
        if (callback != null) {
            callback.onComplete();
        }
    }



    @Override
    public void onData(RspBase rspBase) {
        LogUtils.i("disconnect  onData");
        if (callback != null) {
            callback.onComplete();
        }
    }
}
