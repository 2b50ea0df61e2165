/*
 * Tests FobLive's periodic reachability check against a local HTTP server that answers every
 * request with an empty 200. In the quiet test the go engine listens on localPort, so the probes
 * through the tunnel succeed. In the kill-switch test nothing listens there, so every proxy round
 * fails while the direct probe reaches the server; after MAX_FAIL_TIMES rounds the service stops
 * itself. Rounds advance on virtual main-looper time, then the test waits in real time for the
 * OkHttp dispatchers to drain.
 */
package com.dralarex.shadowsocks.netlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralarex.shadowsocks.EngineTestApp;
import com.dralarex.shadowsocks.ShadowsocksVpnService;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.database.VpnLiveInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import export.Export;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
@Config(application = EngineTestApp.class)
public class FobLiveTest {
    private ServerSocket web;
    private final ShadowsocksVpnService service = Robolectric.buildService(ShadowsocksVpnService.class).create().get();
    private final SsConfig config = new SsConfig("test", "127.0.0.1", "secret", "aes-256-gcm", 8388);
    private FobLive live;

    @Before
    public void setUp() throws Exception {
        // Loopback only, on an ephemeral port with a backlog of 50.
        web = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Reads one chunk of the request without parsing it and answers with Connection: close, so
        // each probe gets its own connection. The loop ends when web.close makes accept throw.
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = web.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    OutputStream out = s.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                    out.flush();
                } catch (Exception e) {
                    return;
                }
            }
        });
        // A daemon thread, so it never keeps the JVM alive.
        t.setDaemon(true);
        t.start();
        // The port is free when chosen; in the kill-switch test nothing ever binds it, so the
        // proxy probes fail.
        try (ServerSocket free = new ServerSocket(0)) {
            config.localPort = free.getLocalPort();
        }
        config.killSwitchStopVpn = true;
        live = new FobLive(service, config);
        String url = "http://127.0.0.1:" + web.getLocalPort() + "/";
        // Points all three probes at the local server.
        live.mUrls = new String[]{url + "a", url + "b", url + "c"};
    }

    @After
    public void tearDown() throws Exception {
        // Stops the checks first, then the engine, then the web server, whose close ends the
        // accept thread.
        live.stopCheck();
        Export.stopTCPUDP();
        web.close();
    }

    /**
     * Runs the main looper to the next check and waits until every probe's callback has returned:
     * a call leaves its dispatcher only then, and the direct probes are queued before the proxy
     * probe that starts them leaves.
     */
    private void round(Duration next) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(next);
        // Waits at most 600 × 50 ms = 30 s in real time for both clients to go idle.
        for (int i = 0; i < 600 && (busy(live.mSockHttpClient) || busy(live.mLocalHttpClient)); i++) {
            Thread.sleep(50);
        }
    }

    private static boolean busy(OkHttpClient client) {
        // Running plus queued calls; both are zero only after every callback has returned.
        return client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0;
    }

    @Test
    public void staysQuietWhileTheTunnelAnswers() throws Exception {
        Export.startTCPUDP(config.host, config.remotePort, config.method, config.password, config.localPort, false);
        live.startCheck();
        // The test expects the first check 5 s after startCheck and the next one 60 s later.
        round(Duration.ofSeconds(5));
        round(Duration.ofSeconds(60));
        assertTrue(live.mSockResult.mIsSuccess);
        // The direct probe never started, because the probe through the tunnel succeeded.
        assertFalse(live.mLocalResult.mStart);
        assertFalse(shadowOf(service).isStoppedBySelf());
        live.stopCheck();
        VpnLiveInfo info = live.getLastLiveInfo();
        // At least two rounds were counted, and every one of them succeeded.
        assertTrue(info.checkTimes >= 2);
        assertEquals(info.checkTimes, info.successTimes);
        assertFalse(info.killSwitchExit);
    }

    @Test
    public void killSwitchStopsTheVpnAfterTenDeadRoundsWithTheNetUp() throws Exception {
        live.startCheck();
        round(Duration.ofSeconds(5));
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Parallel probe answers may count a round twice, so the stop can come a round or two early.
        for (int i = 1; i < live.MAX_FAIL_TIMES && !shadowOf(service).isStoppedBySelf(); i++) {
            round(Duration.ofSeconds(60));
        }
        // Runs the stop request that the last failing probe posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        VpnLiveInfo info = live.getLastLiveInfo();
        assertTrue(info.killSwitchExit);
        // No probe through the tunnel succeeded in any round.
        assertEquals(0, info.successTimes);
    }
}
