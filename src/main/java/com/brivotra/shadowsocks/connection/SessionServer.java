/*
 * Sends the server-side disconnect for a line's session through a lazily created singleton.
 * disconnectSession forwards to disconnect, which returns without calling back when the line is
 * null or no login response is cached. Otherwise it posts the session, platform and device uuid to
 * a path built from the line id, enqueues the request, and calls back at once without waiting for
 * the reply.
 */
package com.brivotra.shadowsocks.connection;

import com.tordevio.core.entity.MacInfo;
import com.tordevio.core.log.LogUtils;
import com.brivotra.shadowsocks.api.ApiCallback;
import com.brivotra.shadowsocks.api.ApiClient;
import com.brivotra.shadowsocks.api.AppApi;
import com.brivotra.shadowsocks.entity.LineInfo;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspLogin;

import java.util.HashMap;

public class SessionServer {
    private static volatile SessionServer instance;

    private SessionServer() {

    }

    private void disconnect(LineInfo lineInfo, AppApi.ApiCallback<RspBase> lineDifferent) {
        if (lineInfo == null) {
            return;
        }
        RspLogin rspLogin = RspBase.getCache(RspLogin.class);
        if (rspLogin == null) {
            return;
        }
        LogUtils.i("SessionServer disconnect ");
        LogUtils.e("disconnect " + lineInfo.session);

        HashMap<String, Object> map = new HashMap<>();
        map.put("boostSession", lineInfo.session);
        map.put("device", AppApi.platform);
        map.put("mac", MacInfo.getInstance().uuid);
        // With %s, line id 42 gives "/api/2/line/disconnect/42"; enqueue runs the request
        // asynchronously and its outcome is only logged.
        ApiClient.getInstance().getConnectService().disconnectLine(String.format("/api/2/line/disconnect/%s", lineInfo.id), map)
                .enqueue(new ApiCallback<RspBase>() {
            @Override
            public void onError(String error) {
                LogUtils.w("SessionServer disconnect error ");
            }

            @Override
            public void onSuccess(RspBase response) {
                LogUtils.i("SessionServer disconnect success ");
            }
        });

        // Runs right after enqueue, before the server answers, always with null data.
        if (lineDifferent != null) {
            lineDifferent.onData(null);
        }
    }

    public static SessionServer getInstance() {
        if (instance == null) {
            synchronized (SessionServer.class) {
                if (instance == null) {
                    instance = new SessionServer();
                }
            }
        }
        return instance;
    }

    public void disconnectSession(LineInfo connectedLine, AppApi.ApiCallback<RspBase> lineDifferent) {
        LogUtils.i("SessionServer disconnectSession");
        disconnect(connectedLine, lineDifferent);
    }
}
