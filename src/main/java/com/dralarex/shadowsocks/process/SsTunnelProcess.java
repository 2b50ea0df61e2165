/*
 * Starts ss-tunnel as a guarded child process, forwarding to the config's DNS server with the
 * listen settings taken from its config file. An unexpected exit makes the client switch to UDP
 * DNS, the same reaction as a pdnsd exit.
 */
package com.dralarex.shadowsocks.process;

import android.content.Context;

import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.operator.SsCallback;

import java.util.Arrays;

/**
 * ss-tunnel carrying DNS over TCP to the config's DNS server; it listens on the port written to
 * ss-tunnel-vpn.conf, which pdnsd uses as its upstream.
 */
public class SsTunnelProcess extends GuardedProcess {
    private final SsConfig config;

    private SsTunnelProcess(SsConfig config) {
        super("ss-tunnel");
        this.config = config;
    }

    public static SsTunnelProcess createSsTunnel(Context context, SsConfig config) {
        return new SsTunnelProcess(config);
    }

    public void start(SsCallback callback) {
        start(Arrays.asList(Constants.Path.EXE + "/libss-tunnel.so", "-V",
                "-b", "127.0.0.1", "-t", "10",
                "-L", config.getDnsIp() + ":" + config.getDnsPort(),
                "-c", Constants.Path.BASE + "/ss-tunnel-vpn.conf"), callback);
    }

    /** DNS over TCP is gone: the client switches to the UDP relay and starts again. */
    @Override
    void onExit(SsCallback callback, int code) {
        callback.changeState(Constants.State.CHANGE_TO_UDP);
    }
}
