/*
 * Robolectric tests of line reachability probes, the net check, ping groups, membership and
 * telemetry records. They use ApiTestBase's TestApp but run without its ApiServer. Lines are built
 * in place, pointing at loopback sockets or at addresses where nothing answers. Results are read
 * from AvailableManager and PingManager after the paused main looper is pumped. Telemetry is
 * checked through the records CloudLogClient reports as received, filtered by store. They carry
 * the "test-project" name that setUp configures.
 */
package com.brivotra.shadowsocks.available;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivotra.shadowsocks.ApiTestBase;
import com.brivotra.shadowsocks.entity.LineInfo;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.logupload.ExceptionReporter;
import com.brivotra.shadowsocks.logupload.SlsLogUploader;
import com.brivotra.shadowsocks.logupload.UpgradeReporter;
import com.brivotra.shadowsocks.ping.fob.PingBean;
import com.brivotra.shadowsocks.ping.fob.PingManager;
import com.brivotra.shadowsocks.ping.fob.PingResult;
import com.brivotra.shadowsocks.utils.MembershipChecker;
import com.standin.cloudlog.CloudLogClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Line probes, ping groups, membership and the telemetry records (J18, J33).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApiTestBase.TestApp.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ProbesAndReportsTest {

    @Before
    public void setUp() {
        // Cached answers are cleared so membership starts with no cached account info.
        RspBase.cacheMap = null;
        SlsLogUploader.getInstance().configure(null, "id", "secret", "test-project", "local");
    }

    /**
     * Same wait as ApiTestBase's helper but with no final idle after the loop; it gives up after
     * 15 seconds without failing.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static List<CloudLogClient.Received> received(String store) {
        // Keeps only the given store's records in received order, so callers take the last one as
        // the newest.
        return CloudLogClient.received().stream().filter(r -> store.equals(r.store)).collect(Collectors.toList());
    }

    private static LineInfo line(int id, String ip, int port) {
        LineInfo line = new LineInfo(id, "line" + id);
        line.ipaddr = ip;
        line.detectPort = port;
        line.isFree = true;
        return line;
    }

    @Test
    public void tcpProbe_listeningPortIsAvailable_closedPortIsNot() throws Exception {
        try (ServerSocket open = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"))) {
            int closedPort;
            // Binding and then closing gives a port that was free a moment ago, so nothing is
            // expected to listen there.
            try (ServerSocket s = new ServerSocket(0)) {
                closedPort = s.getLocalPort();
            }
            AvailableManager manager = AvailableManager.getInstance();
            manager.startTestGroup("probe", Arrays.asList(line(1, "127.0.0.1", open.getLocalPort()), line(2, "127.0.0.2", closedPort)));
            idleUntil(() -> manager.getResultCode("127.0.0.1") != -1 && manager.getResultCode("127.0.0.2") != -1);
            assertEquals(1, manager.getResultCode("127.0.0.1"));
            assertEquals(0, manager.getResultCode("127.0.0.2"));
            assertEquals(-1, manager.getResultCode("127.0.0.3"));

            // the recommendation input keeps the reachable and the untested lines, not the dead one
            LineInfo untested = line(3, "127.0.0.3", closedPort);
            com.brivotra.shadowsocks.connection.LineManager.getInstance().setLines(Arrays.asList(
                    line(1, "127.0.0.1", open.getLocalPort()), line(2, "127.0.0.2", closedPort), untested));
            List<Integer> ids = manager.getAvailableLineIds("TCP");
            assertFalse(ids.contains(2));
            assertTrue(ids.contains(3));
        }
    }

    @Test
    public void netCheckPassesThroughTheTunnelAndFailsWithoutIt() throws Exception {
        com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", ex -> {
            // Status 204 with length -1 sends headers and no body, which is all the check needs.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        http.start();
        com.brivotra.shadowsocks.entity.RspAppInfo info = new com.brivotra.shadowsocks.entity.RspAppInfo();
        info.check_net_url = "http://localhost:" + http.getAddress().getPort() + "/";
        // Cached so checkNet finds this URL in the app info.
        info.setCache();
        // the tunnel: the proxy library's SOCKS port, as a connect starts it
        export.Export.startTCPUDP("localhost", 1, "aes-256-gcm", "pw", com.brivotra.shadowsocks.account.AppConfigManager.getInstance().getLocalPort(), false);
        Boolean[] pass = new Boolean[1];
        AvailableManager.getInstance().checkNet((ok, error, sysError) -> pass[0] = ok);
        idleUntil(() -> pass[0] != null);
        assertEquals(Boolean.TRUE, pass[0]);

        export.Export.stopTCPUDP();
        pass[0] = null;
        // Once the proxy library's port is stopped, the same check against the same URL fails.
        AvailableManager.getInstance().checkNet((ok, error, sysError) -> pass[0] = ok);
        idleUntil(() -> pass[0] != null);
        assertEquals(Boolean.FALSE, pass[0]);
        http.stop(0);
    }

    public static class FinishWatcher {
        /**
         * Volatile because the test thread polls it while the subscriber may run on another
         * thread.
         */
        volatile boolean finished;

        @Subscribe
        public void onFinish(PingResult.PingFinishEvent e) {
            finished = true;
        }
    }

    @Test
    public void pingGroup_reportsEveryLine_postsFinish_andUploadsLineLog() throws Exception {
        FinishWatcher watcher = new FinishWatcher();
        EventBus.getDefault().register(watcher);
        boolean[] called = {false};
        PingManager.PingCallback callback = () -> called[0] = true;
        // 100::1 is in the discard-only prefix (RFC 6666): nothing answers there
        List<LineInfo> lines = Arrays.asList(line(8, "100::1", 0), line(7, "127.0.0.1", 0));
        PingManager.getInstance().startPingGroup("pingtest", lines, callback);
        // The finish event marks the end of the group; the callback, both results and the line log
        // are checked after it.
        idleUntil(() -> watcher.finished);
        EventBus.getDefault().unregister(watcher);
        assertTrue(watcher.finished);
        assertTrue(called[0]);
        PingBean reachable = PingManager.getInstance().getPingResult("127.0.0.1"), silent = PingManager.getInstance().getPingResult("100::1");
        assertTrue(reachable.isSuccess());
        assertEquals(0, reachable.getLossRate());
        // Loopback answers quickly, so the delay is expected to be between 0 and 99 ms.
        assertTrue(reachable.getDelay() >= 0 && reachable.getDelay() < 100);
        assertFalse(silent.isSuccess());
        assertEquals(100, silent.getLossRate());
        // the recommendation input of the next connect
        com.brivotra.shadowsocks.connection.LineManager.getInstance().setLines(lines);
        assertEquals(List.of(7), AvailableManager.getInstance().getAvailableLineIds("TCP"));
        List<CloudLogClient.Received> lineLogs = received("client_line_log");
        // The newest line log record names the reachable line, 7.
        assertEquals("7", lineLogs.get(lineLogs.size() - 1).fields.get("lineId"));
    }

    @Test
    public void membership_followsCachedExpiry() {
        // With no cached account info the user is not a member.
        assertFalse(MembershipChecker.isMember());
        RspMisInfo info = new RspMisInfo();
        info.status = "ok";
        // Expiry is in seconds: one hour ahead.
        info.expire_at_time = System.currentTimeMillis() / 1000 + 3600;
        info.setCache();
        assertTrue(MembershipChecker.isMember());
        // One second in the past ends membership.
        info.expire_at_time = System.currentTimeMillis() / 1000 - 1;
        info.setCache();
        assertFalse(MembershipChecker.isMember());
        info.expire_at_time = System.currentTimeMillis() / 1000 + 3600;
        // The expired flag wins over a future expiry: isNotMember holds although expire_at_time is
        // an hour ahead.
        info.setExpired(true);
        info.setCache();
        assertTrue(MembershipChecker.isNotMember());
    }

    @Test
    public void telemetry_recordsReachTheLogService_upgradeOncePerEnable() {
        ExceptionReporter.getInstance().reportExceptionType("rtt 1.2 ms", "ping");
        // The last record in the store is the one just reported.
        CloudLogClient.Received ex = received("android_exception_log").get(received("android_exception_log").size() - 1);
        assertEquals("rtt 1.2 ms", ex.fields.get("exception"));
        assertEquals("ping", ex.fields.get("type"));
        // The project comes from the configure call in setUp.
        assertEquals("test-project", ex.project);

        // The count is taken first because the store may already hold records from earlier tests.
        int before = received("android_upgrade_log").size();
        UpgradeReporter.getInstance().enable().markPaid().reportUpgrade(true);
        // A second report after the same enable adds no record, so the count grows by exactly one.
        UpgradeReporter.getInstance().reportUpgrade(false);
        List<CloudLogClient.Received> upgrades = received("android_upgrade_log");
        assertEquals(before + 1, upgrades.size());
        assertEquals("1", upgrades.get(upgrades.size() - 1).fields.get("toPay"));
        assertEquals("1", upgrades.get(upgrades.size() - 1).fields.get("isVip"));
    }
}
