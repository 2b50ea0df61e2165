/*
 * Same completion bridge as DisconnectCallback, but held by a StartSSHelper: success and failure
 * of the disconnect request both log and then run the optional stop callback.
 */
package com.brivotra.shadowsocks.vpn;

import com.tordevio.core.log.LogUtils;
import com.brivotra.shadowsocks.api.AppApi;
import com.brivotra.shadowsocks.entity.RspBase;

class StartSSDisconnectCallback extends AppApi.ApiCallback<RspBase> {
    final StartSSHelper helper;
    final VpnConnection.StopCallback callback;

    StartSSDisconnectCallback(StartSSHelper helper, VpnConnection.StopCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onFailure2(String error) {
        LogUtils.i("disconnect  onError");
        // Null is allowed here; the request then ends without notifying anyone.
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
