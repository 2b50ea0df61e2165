/*
 * Robolectric tests drive ShadowsocksVpnService through the IShadowsocksService binder it returns
 * from onBind, with shadows standing in for the VPN builder and local sockets. A Recorder
 * registered on the binder collects every status and process message in arrival order. Start and
 * stop only show their effects after the main looper is idled, so each call is followed by an idle
 * before anything is asserted. The native test swaps the helper executables for shell scripts that
 * record their arguments, so it can check both the command lines and the config files written
 * under Constants.Path.BASE.
 */
package com.dralarex.shadowsocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.database.TrafficUploadInfo;
import com.dralarex.shadowsocks.database.VpnLiveInfo;
import com.dralarex.shadowsocks.operator.SsOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = EngineTestApp.class, shadows = {ShadowVpnBuilder.class,
        ShadowLocalSockets.ShadowLocalSocket.class, ShadowLocalSockets.ShadowLocalServerSocket.class})
public class ShadowsocksVpnServiceTest {

    // Keeps status codes and process messages in the order they arrive; traffic and live-info
    // callbacks are ignored.
    static class Recorder extends IShadowsocksCallback.Stub {
        final List<Integer> states = new ArrayList<>();
        final List<String> messages = new ArrayList<>();

        @Override
        public void onStatusChanged(int status) {
            states.add(status);
        }

        @Override
        public void onProcessChanged(String msg) {
            messages.add(msg);
        }

        @Override
        public void onLastTimeTraffic(TrafficUploadInfo info) {
        }

        @Override
        public void onLastLiveInfo(VpnLiveInfo info) {
        }
    }

    // Binding port 0 lets the OS choose a free port; the socket is closed before returning, so the
    // port is only probably still free when used.
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    // JUnit builds a new instance for each test method, so every test gets a fresh service, binder
    // and recorder.
    private final Intent bind = new Intent(Constants.Action.SERVICE);
    private final ShadowsocksVpnService service = Robolectric.buildService(ShadowsocksVpnService.class, bind).create().get();
    private final IShadowsocksService binder = IShadowsocksService.Stub.asInterface(service.onBind(bind));
    private final Recorder recorder = new Recorder();

    // Each call draws a new free local port, so tests do not collide on a fixed port.
    private SsConfig goConfig() throws Exception {
        SsConfig config = new SsConfig("test", "127.0.0.1", "secret", "aes-256-gcm", 8388);
        config.isUseGo = true;
        config.localPort = freePort();
        return config;
    }

    @Test
    public void goPathConnectsAndStopsOverTheBinder() throws Exception {
        // an earlier client leaving takes only its own registration with it
        Recorder earlier = new Recorder();
        binder.registerCallback(earlier);
        binder.registerCallback(recorder);
        binder.unregisterCallback(earlier);
        // Before any start the service reports INIT.
        assertEquals(Constants.State.INIT, binder.getState());
        binder.start(goConfig());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Constants.State.CONNECTING, Constants.State.CONNECTED), recorder.states);
        assertEquals(Constants.State.CONNECTED, binder.getState());
        // The builder shadow records each request as text: the app's own package is excluded from
        // the tunnel and DNS is set to the Cloudflare default.
        assertTrue(ShadowVpnBuilder.asked.contains("disallowed " + service.getPackageName()));
        assertTrue(ShadowVpnBuilder.asked.contains("dns " + Constants.Default.CLOUDFLARE_DNS));

        // A return of 0 is the success case, and getModel then reports the new route.
        assertEquals(0, binder.changeModel(Constants.Route.BYPASS_CHN));
        assertEquals(Constants.Route.BYPASS_CHN, binder.getModel());

        binder.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Constants.State.CONNECTING, Constants.State.CONNECTED,
                Constants.State.STOPPING, Constants.State.STOPPED), recorder.states);
        assertEquals(Constants.State.STOPPED, binder.getState());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void portInUseIsASystemErrorAndTheNextStartMovesThePort() throws Exception {
        binder.registerCallback(recorder);
        SsConfig config = goConfig();
        // Holding the chosen loopback port while start runs makes the local bind fail; the socket
        // is released only after the idle.
        try (ServerSocket taken = new ServerSocket(config.localPort, 1, java.net.InetAddress.getLoopbackAddress())) {
            binder.start(config);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A bind failure reports ERROR followed by SYSTEM_ERROR, and the first process message
        // carries the error text.
        assertEquals(List.of(Constants.State.CONNECTING, Constants.State.ERROR, Constants.State.SYSTEM_ERROR), recorder.states);
        assertTrue(recorder.messages.get(0).startsWith("error:"));

        SsConfig again = goConfig();
        int asked = again.localPort;
        binder.start(again);
        shadowOf(Looper.getMainLooper()).idle();
        // The retry is expected to move the port up by one and write it back into the passed
        // config, e.g. asked 40000 gives 40001.
        assertEquals(asked + 1, again.localPort);
        assertEquals(Constants.State.CONNECTED, binder.getState());
        binder.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nativePathRunsTheProcessesWithTheirCommandLines() throws Exception {
        java.io.File exe = new java.io.File(service.getCacheDir(), "exe");
        exe.mkdirs();
        String[] helpers = {"libss-local.so", "libss-tunnel.so", "libpdnsd.so"};
        for (String name : helpers) {
            java.io.File f = new java.io.File(exe, name);
            // Each script writes its arguments to a file named after itself plus ".args", then
            // sleeps for 30 seconds so the process stays alive.
            java.nio.file.Files.write(f.toPath(), ("#!/bin/sh\necho \"$*\" > $0.args\nexec sleep 30\n").getBytes());
            f.setExecutable(true);
        }
        // EXE is static, so this redirect stays in place for the rest of the JVM.
        Constants.Path.EXE = exe.getPath();
        SsConfig config = new SsConfig("test", "127.0.0.1", "secret", "aes-256-cfb", 8388);
        config.localPort = 1234;
        config.route = Constants.Route.BYPASS_CHN;
        SsOperator.get().init(service, config);
        try {
            assertTrue(SsOperator.get().start(service));
            for (String name : helpers) {
                java.io.File args = new java.io.File(exe, name + ".args");
                // The processes start asynchronously, so this waits up to 50 × 100 ms = 5 s for
                // each args file.
                for (int i = 0; i < 50 && !args.exists(); i++) Thread.sleep(100);
            }
            assertTrue(SsOperator.get().isSsProcessAlive());
            String base = Constants.Path.BASE;
            assertEquals("{\"server\": \"127.0.0.1\", \"server_port\": 8388, \"local_port\": 1234, \"password\": \"secret\", \"method\":\"aes-256-cfb\", \"timeout\": 600}",
                    read(base + "/ss-local-vpn.conf"));
            // The tunnel's local port is fixed at 8163, apart from the SOCKS port.
            assertTrue(read(base + "/ss-tunnel-vpn.conf").contains("\"local_port\": 8163"));
            assertEquals("-V -b 127.0.0.1 -t 600 -S " + base + "/stat_path -c " + base + "/ss-local-vpn.conf --acl " + base + "/proxy.acl",
                    read(exe + "/libss-local.so.args"));
            assertEquals("-V -b 127.0.0.1 -t 10 -L 1.1.1.1:53 -c " + base + "/ss-tunnel-vpn.conf", read(exe + "/libss-tunnel.so.args"));
            assertEquals("-c " + base + "/pdnsd-vpn.conf", read(exe + "/libpdnsd.so.args"));
            // pdnsd sends queries to the tunnel-side address on port 8153.
            assertTrue(read(base + "/pdnsd-vpn.conf").contains("server_ip = 26.26.26.1;server_port = 8153;"));
        } finally {
            // Killing the processes in finally stops the sleeping scripts from outliving a failed
            // assertion.
            SsOperator.get().killProcess();
        }
        assertTrue(!SsOperator.get().isSsProcessAlive());
    }

    static String read(String path) throws Exception {
        // trim drops the trailing newline that echo writes.
        return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path))).trim();
    }
}
