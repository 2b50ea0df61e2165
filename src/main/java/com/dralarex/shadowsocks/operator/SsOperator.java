/*
 * Singleton that starts and stops the proxy side of the VPN from one SsConfig, which init must
 * supply before anything else runs. start either calls the Export library in-process when the
 * config says to, or launches ss-local plus, when UDP DNS is off, pdnsd and ss-tunnel as child
 * processes. startTun2Sock then launches tun2socks on the VPN descriptor, pointed at the same
 * localPort every start path is given. killProcess tears down whichever of these exist, and
 * isSsProcessAlive reports whether the launched processes still run.
 */
package com.dralarex.shadowsocks.operator;

import android.content.Context;
import android.text.TextUtils;

import com.tordevio.core.util.DateUtils;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.log.LogConfig;
import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.ShadowsocksVpnService;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.process.PdnsdProcess;
import com.dralarex.shadowsocks.process.SsLocalProcess;
import com.dralarex.shadowsocks.process.SsTunnelProcess;
import com.dralarex.shadowsocks.process.Tun2socksProcess;
import com.dralarex.shadowsocks.utils.ConfigUtils;

import export.Export;

import java.io.File;
import java.io.PrintWriter;
import java.util.Locale;

public class SsOperator {
    /**
     * Handles to launched processes; each is null when not started, when its factory returned
     * null, or after killProcess.
     */
    private PdnsdProcess pdnsdProcess;
    private SsTunnelProcess sstunnelProcess;
    private SsLocalProcess sslocalProcess;
    private Tun2socksProcess tun2socksProcess;

    private SsConfig ssConfig;
    private Context context;

    /**
     * Volatile so the double-checked lazy creation in get publishes a fully built instance.
     */
    private static volatile SsOperator singleton;

    private SsOperator() {
    }

    public static SsOperator get() {
        if (singleton == null) {
            synchronized (SsOperator.class) {
                if (singleton == null) {
                    singleton = new SsOperator();
                }
            }
        }
        return singleton;
    }

    /**
     * Logs the caller's name and returns false when init has not supplied a config yet; guarded
     * methods then return without doing anything.
     */
    private boolean checkInit(String method) {
        if (ssConfig == null) {
            LogUtils.e("method = " + method + " call but config not init ");
            return false;
        }
        return true;
    }

    public void init(Context baseContext, SsConfig config) {
        context = baseContext;
        ssConfig = config;
    }

    /**
     * && binds tighter than ||, so with a config and local processes the result needs ss-local
     * alive and, unless UDP DNS is on, pdnsd and ss-tunnel alive too; e.g. UDP DNS off with pdnsd
     * null gives false.
     */
    public boolean isSsProcessAlive() {
        // Without a config, or when the go library runs, there are no local processes to check
        return ssConfig == null
                || ssConfig.isUseGo()
                || sslocalProcess != null
                && sslocalProcess.isAlive()
                && (ssConfig.isUdpdns() || pdnsdProcess != null && pdnsdProcess.isAlive() && sstunnelProcess != null && sstunnelProcess.isAlive());
    }

    /**
     * Destroys tun2socks first, then ss-local, ss-tunnel and pdnsd, nulling each handle so a
     * second call skips them.
     */
    public void killProcess() {
        LogUtils.i("killProcess");

        if (tun2socksProcess != null) {
            tun2socksProcess.destroy();
            tun2socksProcess = null;
        }

        if (sslocalProcess != null) {
            sslocalProcess.destroy();
            sslocalProcess = null;
        }

        if (sstunnelProcess != null) {
            sstunnelProcess.destroy();
            sstunnelProcess = null;
        }

        if (pdnsdProcess != null) {
            pdnsdProcess.destroy();
            pdnsdProcess = null;
        }

        // The library is also stopped for the SSW protocol when isUseGo is false; each Export call
        // has its own try, so a failed stop still lets finishLog run.
        if (checkInit("stop go lib") && (ssConfig.isUseGo() || "SSW".equalsIgnoreCase(ssConfig.proto))) {
            try {
                LogUtils.i("stop go lib proto = ");
                // Picks the stop call matching the start branch: SSW with multiplexing, plain SSW,
                // or the TCP/UDP mode.
                if ("SSW".equalsIgnoreCase(ssConfig.proto)) {
                    if (ssConfig.isEnableMpx) {
                        LogUtils.i("Export.stopWebsocketMpx");
                        Export.stopWebsocketMpx();
                    } else {
                        LogUtils.i("Export.stopWebsocket");
                        Export.stopWebsocket();
                    }
                } else {
                    LogUtils.i("Export.stopTCPUDP");
                    Export.stopTCPUDP();
                }
            } catch (Exception e) {
                LogUtils.e("stop go lib proto = " + ssConfig.proto + " | Exception => " + e);
            }
            try {
                LogUtils.i("stop go finishLog ");
                Export.finishLog();
            } catch (Exception e) {
                LogUtils.w("stop go finishLog = " + "Exception => " + e);
            }
        }

    }

    private void startDnsDaemon(SsCallback callback) {
        if (!checkInit("startDnsDaemon")) return;
        // A null from the factory leaves nothing running, yet the start is still logged.
        pdnsdProcess = PdnsdProcess.createPdnsd(context, ssConfig);
        if (pdnsdProcess != null) {
            pdnsdProcess.start(callback);
        }
        LogUtils.i("start DnsDaemon");
    }

    private void startDnsTunnel(SsCallback callback) {
        if (!checkInit("startDnsTunnel")) return;
        // The tunnel listens on the config's local port with UDP DNS on, otherwise on pdnsd's
        // port; the text is written to its file before the process is created.
        String conf = String.format(Locale.ENGLISH, ConfigUtils.SHADOWSOCKS,
                ssConfig.host,
                ssConfig.remotePort,
                ssConfig.isUdpdns() ? ssConfig.localPort : PdnsdProcess.getPdnsdPort(),
                ssConfig.password, ssConfig.method, 10);
        PrintWriter writer = ConfigUtils.printToFile(new File(Constants.Path.BASE + "/ss-tunnel-vpn.conf"));
        writer.println(conf);
        writer.close();

        sstunnelProcess = SsTunnelProcess.createSsTunnel(context,ssConfig);
        if (sstunnelProcess != null) {
            sstunnelProcess.start(callback);
        }
        LogUtils.i("start DnsTun");
    }

    private void startShadowsocksDaemon(SsCallback callback) {
        if (!checkInit("startShadowsocksDaemon")) return;
        // Same template as the tunnel, filled with the SOCKS local port and 600 as the last value
        // where the tunnel uses 10.
        String conf = String.format(Locale.ENGLISH, ConfigUtils.SHADOWSOCKS,
                ssConfig.host,
                ssConfig.remotePort,
                ssConfig.localPort,
                ssConfig.password, ssConfig.method, 600);
        PrintWriter writer = ConfigUtils.printToFile(new File(Constants.Path.BASE + "/ss-local-vpn.conf"));
        writer.println(conf);
        writer.close();
        sslocalProcess = SsLocalProcess.createSsLocal(context,ssConfig);
        if (sslocalProcess != null) {
            sslocalProcess.start(callback);
        }
    }

    /**
     * Has no checkInit of its own and relies on start having passed it; the DNS daemon is launched
     * before the tunnel.
     */
    private void startTcpDns(ShadowsocksVpnService service) {
        if (!ssConfig.isUdpdns()) {
            startDnsDaemon(service);
            startDnsTunnel(service);
        }
    }

    /**
     * Returns true as soon as the Export calls return or the processes are launched; it does not
     * wait for them to be alive, which isSsProcessAlive can check afterwards.
     */
    public boolean start(ShadowsocksVpnService service) {
        if (!checkInit("start")) return false;
        if (ssConfig.isUseGo()) {
            Exception exception = null;
            try {
                String logDir = LogConfig.rootPath + LogConfig.logDir;
                // The file name is stamped to the minute, so starts within one minute get the same
                // path.
                String logoutPath = logDir + String.format("/%s-log.txt", DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd_HH_mm"));
                LogUtils.i("logoutPath ===> " + logoutPath);
                Export.setlogOut(logoutPath);
                if ("SSW".equalsIgnoreCase(ssConfig.proto)) {
                    LogUtils.i(String.format(Locale.US, "start go ssw and config is %s %s %s %d %s %s %d", ssConfig.host, ssConfig.url, ssConfig.username, ssConfig.remotePort, ssConfig.method, "******", ssConfig.localPort));
                    if (ssConfig.isEnableMpx) {
                        // Read before starting so a thrown error can later be matched, by message,
                        // against this earlier first-connection error.
                        exception = Export.getMPXFirstConnectionFailException();
                        LogUtils.i("exception = > " + exception);
                        // sswTimeout is multiplied by 1000 before passing; e.g. 15 becomes 15000.
                        Export.setWSTimeout(ssConfig.sswTimeout * 1000);
                        LogUtils.i("Export.startWebsocketMpx");
                        Export.startWebsocketMpx(ssConfig.host, ssConfig.url, ssConfig.username, ssConfig.remotePort, ssConfig.method, ssConfig.password, ssConfig.localPort, 0, false);
                    } else {
                        LogUtils.i("Export.startWebsocket");
                        Export.startWebsocket(ssConfig.host, ssConfig.url, ssConfig.username, ssConfig.remotePort, ssConfig.method, ssConfig.password, ssConfig.localPort, false);
                    }
                } else {
                    LogUtils.i("start go ss ");
                    Export.startTCPUDP(ssConfig.host, ssConfig.remotePort, ssConfig.method, ssConfig.password, ssConfig.localPort, false);
                }
                LogUtils.i("start go export success ~~ ");
                return true;
            } catch (Exception pee) {
                String message = pee.getMessage();
                service.changeProcess("error: start go method error => " + pee);
                // A message containing "address" makes the service change port and report
                // SYSTEM_ERROR. Otherwise a message equal to the earlier MPX exception's only
                // posts an ssw-error text, and anything else sets SSW_TIME_OUT. Outside the MPX
                // branch exception stays null, so those failures always end as SSW_TIME_OUT.
                if (!TextUtils.isEmpty(message) && message.contains("address")) {
                    ShadowsocksVpnService.alterPort();
                    LogUtils.e("start GO LIB error!!! => " + pee);
                    service.changeState(Constants.State.SYSTEM_ERROR);
                    return false;
                } else {
                    if (exception != null && TextUtils.equals(exception.getMessage(), pee.getMessage())) {
                        service.changeProcess("ssw-error:" + pee);
                    } else {
                        service.changeState(Constants.State.SSW_TIME_OUT);
                    }
                }
                return false;
            }
        } else {
            LogUtils.i("start ss-local ss ");
            // ss-local is launched before the DNS pair, and the return value does not depend on
            // either launch.
            startShadowsocksDaemon(service);
            startTcpDns(service);
            return true;
        }
    }

    public void startTun2Sock(int vpnFd, SsCallback callback) {
        if (!checkInit("startTun2Sock")) return;

        // Suffix 2 in the private VLAN template gives tun2socks its interface address; the DNS
        // gateway below uses suffix 1 in the same template.
        String privateAddress = String.format(Locale.ENGLISH, Constants.Default.PRIVATE_VLAN, "2");
        String cmd = Constants.Path.EXE + String.format(Locale.ENGLISH, "/libtun2socks.so --netif-ipaddr %s --netif-netmask 255.255.255.0"
                + " --socks-server-addr 127.0.0.1:%d --tunfd %d --tunmtu %d --loglevel 0 --sock-path %s --logger stdout", privateAddress, ssConfig.localPort, vpnFd, Constants.Default.VPN_MTU, Constants.Path.BASE + "/sock_path");

        if (ssConfig.isIpv6()) {
            LogUtils.i("turn2socks ipv6 !!!!!");
            String privateAddressV6 = String.format(Locale.ENGLISH, Constants.Default.PRIVATE_VLAN6, "2");
            cmd += " --netif-ip6addr " + privateAddressV6;
        }
        //udpdns udprelay
        if (ssConfig.isUdpdns()) {
            cmd += " --enable-udprelay";
        } else {   //dns through the local pdnsd gateway
            String dnsGw = String.format(Locale.ENGLISH, Constants.Default.PRIVATE_VLAN, "1") + ":" + PdnsdProcess.getPdnsdLocalPort();
            cmd += String.format(Locale.ENGLISH, " --dnsgw %s", dnsGw);
        }

        // If the factory returns null, no process starts and nothing is reported to the callback.
        tun2socksProcess = Tun2socksProcess.createTun2socks(context);
        if (tun2socksProcess != null) {
            tun2socksProcess.start(cmd, callback);
        }
    }

    /**
     * Empty string when init has not run.
     */
    public String getRoute() {
        return ssConfig != null ? ssConfig.route : "";
    }

    /**
     * Returns 0 after writing the route into the config object given to init, -1 when there is no
     * config.
     */
    public int changeRoute(String route) {
        if (ssConfig != null) {
            ssConfig.route = route;
            return 0;
        }
        return -1;
    }
}
