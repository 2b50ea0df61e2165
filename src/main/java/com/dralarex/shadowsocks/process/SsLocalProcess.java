/*
 * Builds the ss-local command line from the config and starts it as a guarded child process. Extra
 * switches depend on the config: -u with UDP DNS, and an ACL file for the bypass-china and
 * ai-proxy routes. An unexpected exit is reported as a "retry:" process message carrying the exit
 * code.
 */
package com.dralarex.shadowsocks.process;

import android.content.Context;

import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.operator.SsCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ss-local in VPN mode on the config SsOperator writes to ss-local-vpn.conf; it sends its traffic
 * totals to stat_path and has its sockets protected through protect_path.
 */
public class SsLocalProcess extends GuardedProcess {
    private final SsConfig config;

    private SsLocalProcess(SsConfig config) {
        super("ss-local");
        this.config = config;
    }

    public static SsLocalProcess createSsLocal(Context context, SsConfig config) {
        return new SsLocalProcess(config);
    }

    public void start(SsCallback callback) {
        List<String> cmd = new ArrayList<>(Arrays.asList(Constants.Path.EXE + "/libss-local.so", "-V",
                "-b", "127.0.0.1", "-t", "600",
                "-S", Constants.Path.BASE + "/stat_path",
                "-c", Constants.Path.BASE + "/ss-local-vpn.conf"));
        // -u turns on the UDP relay, used when DNS goes over UDP instead of through ss-tunnel.
        if (config.isUdpdns()) cmd.add("-u");
        // Route "all" and any unknown route add no --acl, so all traffic is proxied.
        if (Constants.Route.BYPASS_CHN.equals(config.route)) {
            cmd.addAll(Arrays.asList("--acl", Constants.Path.BASE + "/proxy.acl"));
        } else if (Constants.Route.AI_PROXY.equals(config.route)) {
            cmd.addAll(Arrays.asList("--acl", Constants.Path.BASE + "/all.acl"));
        }
        start(cmd, callback);
    }

    @Override
    void onExit(SsCallback callback, int code) {
        callback.changeProcess("retry:ss-local exit " + code);
    }
}
