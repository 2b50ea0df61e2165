/*
 * Writes a pdnsd config for the tunnel's DNS and starts libpdnsd.so on it. createPdnsd must
 * succeed before start, since start only points the binary at the written file. pdnsd serves on
 * the tun gateway address at PDNSD_LOCAL_PORT and forwards upstream to PDNSD_PORT. When it exits
 * unexpectedly, the client is told to switch to UDP DNS.
 */
package com.dralarex.shadowsocks.process;

import android.content.Context;

import com.tordevio.core.log.LogUtils;
import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.operator.SsCallback;
import com.dralarex.shadowsocks.utils.ConfigUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

/**
 * pdnsd answering the tun's DNS on the gateway address; route "all" sends every name through the
 * tunnel, other routes only the names in cn_proxy_host.txt and the rest to the direct server.
 */
public class PdnsdProcess extends GuardedProcess {
    /** ss-tunnel's port, pdnsd's upstream. */
    private static final int PDNSD_PORT = 8163;
    /** pdnsd's own port, the tun2socks DNS gateway. */
    private static final int PDNSD_LOCAL_PORT = 8153;

    private final File confFile = new File(Constants.Path.BASE + "/pdnsd-vpn.conf");

    private PdnsdProcess() {
        super("pdnsd");
    }

    public static int getPdnsdPort() {
        return PDNSD_PORT;
    }

    public static int getPdnsdLocalPort() {
        return PDNSD_LOCAL_PORT;
    }

    /** Null when the pdnsd config can't be written. */
    public static PdnsdProcess createPdnsd(Context context, SsConfig config) {
        PdnsdProcess process = new PdnsdProcess();
        String serverIp = String.format(Locale.ENGLISH, Constants.Default.PRIVATE_VLAN, "1");
        // Without IPv6 on the tunnel, the config gets a rule rejecting every IPv6 address.
        String reject = config.isIpv6() ? "" : "reject = ::/0;";
        // Read before the route check, so a missing or empty host list falls back to the local
        // template even for non-"all" routes.
        String hosts = readHosts();
        String conf;
        if (Constants.Route.ALL.equals(config.route) || hosts == null) {
            // Template arguments: gateway address, local port, upstream port and reject rule. The
            // bypass template below takes the host list twice more.
            conf = String.format(Locale.ENGLISH, ConfigUtils.PDNSD_LOCAL, serverIp, PDNSD_LOCAL_PORT, PDNSD_PORT, reject);
        } else {
            conf = String.format(Locale.ENGLISH, ConfigUtils.PDNSD_BYPASS_NOT_CN, serverIp, PDNSD_LOCAL_PORT, PDNSD_PORT, reject, hosts, hosts);
        }
        PrintWriter writer = ConfigUtils.printToFile(process.confFile);
        // Nothing is started when the file cannot be opened, and the caller gets null.
        if (writer == null) {
            return null;
        }
        writer.println(conf);
        writer.close();
        return process;
    }

    /** The host list written by ConfigUtils.configCnProxyList, on one line; null if there is none. */
    private static String readHosts() {
        try {
            String hosts = new String(Files.readAllBytes(new File(Constants.Path.BASE + "/cn_proxy_host.txt").toPath()), StandardCharsets.UTF_8);
            // All whitespace is removed, newlines included. For example, "a.com,\nb.com\n" becomes
            // "a.com,b.com".
            hosts = hosts.replaceAll("\\s+", "");
            return hosts.isEmpty() ? null : hosts;
        } catch (IOException e) {
            LogUtils.w("pdnsd host list => " + e);
            return null;
        }
    }

    public void start(SsCallback callback) {
        // The path is absolute, so the binary finds the config regardless of its working
        // directory.
        start(Arrays.asList(Constants.Path.EXE + "/libpdnsd.so", "-c", confFile.getAbsolutePath()), callback);
    }

    /** DNS over TCP is gone: the client switches to the UDP relay and starts again. */
    @Override
    void onExit(SsCallback callback, int code) {
        callback.changeState(Constants.State.CHANGE_TO_UDP);
    }
}
