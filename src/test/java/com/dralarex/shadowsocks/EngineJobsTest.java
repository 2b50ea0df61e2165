/*
 * Checks three engine jobs by the files, sockets and intents they leave behind: writing the route
 * lists, collecting traffic totals through the stat unix socket, and starting an activity on boot.
 * Every file lands under the temp BASE dir that EngineTestApp sets up. The listed shadows carry
 * LocalSocket traffic over JDK unix channels, so the traffic test can connect to stat_path like a
 * client would. It writes the totals, then advances the collector's looper on virtual time before
 * disconnecting.
 */
package com.dralarex.shadowsocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Looper;

import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.database.TrafficUploadInfo;
import com.dralarex.shadowsocks.trafficstats.FobTraffic;
import com.dralarex.shadowsocks.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = EngineTestApp.class, shadows = {ShadowVpnBuilder.class,
        ShadowLocalSockets.ShadowLocalSocket.class, ShadowLocalSockets.ShadowLocalServerSocket.class})
public class EngineJobsTest {

    // Resolves the name under Constants.Path.BASE, and the shared reader trims the text, so a
    // trailing newline never breaks an equality check.
    private static String read(String name) throws Exception {
        return ShadowsocksVpnServiceTest.read(Constants.Path.BASE + "/" + name);
    }

    @Test
    public void routeListsAreWrittenFromTheServerListOrTheBundledAssets() throws Exception {
        // A plain host is escaped and anchored as a domain-suffix rule, while an entry already
        // written as a rule passes through unchanged, as the next assertion expects.
        ConfigUtils.configProxyList(Arrays.asList("ab.com", "(^|\\.)cn$"));
        assertEquals("[bypass_list]\n(^|\\.)ab\\.com$\n(^|\\.)cn$", read("proxy.acl"));
        // all.acl carries the same rule format, prefixed by an [accept_all] section.
        ConfigUtils.configProxyListAll(Arrays.asList("bb.org"));
        assertEquals("[accept_all]\n[bypass_list]\n(^|\\.)bb\\.org$", read("all.acl"));
        // The host file gives each host a leading dot, joins the lines with commas and ends the
        // list with a semicolon.
        ConfigUtils.configCnProxyList(Arrays.asList("x.com", "y.com"));
        assertEquals(".x.com,\n.y.com;", read("cn_proxy_host.txt"));

        // With null the lists come from the bundled assets, so only their shape is checked, not
        // their full content.
        ConfigUtils.configProxyList(null);
        assertTrue(read("proxy.acl").startsWith("[bypass_list]\n(^|\\.)cn$"));
        ConfigUtils.configProxyListAll(null);
        // At this point the null all-list yields exactly what proxy.acl holds.
        assertEquals(read("proxy.acl"), read("all.acl"));
        ConfigUtils.configCnProxyList(null);
        // The asset list replaces the earlier x.com/y.com list entirely instead of adding to it.
        assertTrue(read("cn_proxy_host.txt").endsWith(";"));
        assertFalse(read("cn_proxy_host.txt").contains(".x.com"));
    }

    @Test
    public void trafficTotalsFromTheStatSocketReachTheSavedReport() throws Exception {
        SsConfig config = new SsConfig("test", "10.1.2.3", "secret", "aes-256-cfb", 8388);
        config.isEnableLog = true;
        FobTraffic.get().connect(config);
        String path = Constants.Path.BASE + "/stat_path";
        // stat_path may appear only after connect returns, so this polls at most 50 × 100 ms = 5
        // s.
        for (int i = 0; i < 50 && !new File(path).exists(); i++) Thread.sleep(100);

        LocalSocket socket = new LocalSocket();
        socket.connect(new LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM));
        OutputStream out = socket.getOutputStream();
        InputStream in = socket.getInputStream();
        // 3 MiB = 3145728 and 6 MiB = 6291456 bytes, sent as two little-endian longs, tx first, in
        // one 16-byte message.
        long tx = 3 * 1024 * 1024, rx = 6 * 1024 * 1024;
        out.write(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putLong(tx).putLong(rx).array());
        // Waits for the single zero byte sent back, so the totals are taken before the socket
        // closes.
        assertEquals(0, in.read());
        socket.close();

        // One 30 s sample, then the disconnect saves the report.
        Looper collect = null;
        // Picks the looper whose thread is named TrafficCollect; if none exists, collect stays
        // null and shadowOf fails.
        for (Looper l : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
            if ("TrafficCollect".equals(l.getThread().getName())) collect = l;
        }
        shadowOf(collect).idleFor(Duration.ofSeconds(30));
        FobTraffic.get().disconnect();
        TrafficUploadInfo info = FobTraffic.get().getUploadInfo();
        assertNotNull(info);
        assertEquals("10.1.2.3", info.getServerIP());
        assertEquals("3.0", info.getUploadTotal());
        assertEquals("6.0", info.getDownloadTotal());
        // 6291456 / 30 = 209715 bytes per second, / 1024 = 204 with integer division, × 8 = 1632,
        // so the expected top download is "1632".
        assertEquals(String.valueOf(rx / 30 / 1024 * 8), info.getTopDownload());
    }

    @Test
    public void bootStartsTheBootActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver launches whatever class sBootCls holds.
        FobSs.sBootCls = Activity.class;
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        // NEW_TASK is required because the start comes from a receiver's context, not from an
        // activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
