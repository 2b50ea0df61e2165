/*
 * Tests line fetching, connecting, session release, route lists, notifications and URL failover.
 * Each runs through ServerApi against ApiTestBase's ApiServer on a fresh install. Persistence is
 * checked by nulling LineManager's singleton and reading it back. Sessions are checked by asking
 * the server how many a line holds.
 */
package com.brivotra.shadowsocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.LineMode;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspCallingCode;
import com.brivotra.shadowsocks.entity.RspConnect;
import com.brivotra.shadowsocks.entity.RspLine;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.entity.RspNotificationList;
import com.brivotra.shadowsocks.net.ServerApi;
import com.brivotra.shadowsocks.utils.PrefsUtils;
import com.dralarex.shadowsocks.Constants;
import com.tordevio.core.url.UrlSelector;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J10 lines, J12 connect, J13 session release, J16 route lists, J25 notifications, J32 URL failover. */
public class LinesConnectTest extends ApiTestBase {

    @Test
    public void fetchedLinesSelectionAndModeSurviveARestart() throws Exception {
        // The server's list has four lines including 301, which the checks after the restart rely
        // on.
        RspLine rspLine = ok(ServerApi::getLines);
        LineManager.getInstance().setLines(rspLine.lines);
        LineManager.getInstance().setSelectedLine(301);
        LineManager.getInstance().setLineMode(LineMode.BYPASS_CHN);

        // Acts as a restart: the next getInstance has to rebuild lines, selection and mode from
        // what was saved.
        setStatic(LineManager.class, "instance", null);
        assertEquals(4, LineManager.getInstance().getLineList().size());
        assertEquals(301, LineManager.getInstance().getDisplayLine().id);
        // Picking a line by id takes the manager out of automatic selection.
        assertFalse(LineManager.getInstance().isAuto());
        assertEquals(LineMode.BYPASS_CHN, LineManager.getInstance().getLineMode());
        assertEquals(Constants.Route.BYPASS_CHN, LineManager.getInstance().getRoute());
    }

    @Test
    public void connectGivesTheLinesConfigAndDisconnectReleasesTheSession() throws Exception {
        RspConnect connect = ok(cb -> ServerApi.clickConnect(101, cb));
        assertEquals(101, connect.lineId);
        assertEquals("127.0.0.1", connect.config.ssConf.server);
        assertEquals(18388, connect.config.ssConf.port);
        assertNotNull(connect.session);
        assertEquals(101, LineManager.getInstance().getConnectedLine().id);
        assertEquals(1, server.connectCount(101));

        LineManager.getInstance().disconnect();
        // Releasing the session is asynchronous, so the looper is pumped until the server's count
        // for the line drops to zero.
        idleUntil(() -> server.connectCount(101) == 0);
        assertEquals(0, server.connectCount(101));
        assertFalse(LineManager.getInstance().isConnected());
    }

    @Test
    public void membersLineRefusesTrialAndExpiredAccounts() throws Exception {
        assertEquals(40017, request((Result<RspConnect> cb) -> ServerApi.clickConnect(102, cb)).error.getCode());

        // The user_id from the cached account info lets the test move that same account's expiry
        // on the server to one minute ago.
        RspMisInfo info = RspBase.getCache(RspMisInfo.class);
        server.setExpiry(info.user_id, System.currentTimeMillis() / 1000 - 60);
        assertEquals(ServerApi.expiredCode, request((Result<RspConnect> cb) -> ServerApi.clickConnect(102, cb)).error.getCode());
        assertEquals(0, server.connectCount(102));
    }

    @Test
    public void routeSyncWritesTheListsAndMergesProxyApps() throws Exception {
        File base = new File(Constants.Path.BASE);
        File proxy = new File(base, "proxy.acl"), all = new File(base, "all.acl"), cn = new File(base, "cn_proxy_host.txt");
        // syncRoute takes no callback, so the test waits on its effects: three files written,
        // route_version saved as "3" and the proxy app list merged.
        ServerApi.syncRoute();
        idleUntil(() -> proxy.exists() && all.exists() && cn.exists() && "3".equals(PrefsUtils.getValue(BaseApp.getAppContext2(), "route_version", "0"))
                && LineManager.getInstance().getProxyAppInfo().getApps().contains("com.example.video"));
        assertTrue(new String(Files.readAllBytes(proxy.toPath()), StandardCharsets.UTF_8).contains("(^|\\.)example\\.cn$"));
        assertTrue(new String(Files.readAllBytes(all.toPath()), StandardCharsets.UTF_8).contains("[accept_all]"));
        assertTrue(new String(Files.readAllBytes(cn.toPath()), StandardCharsets.UTF_8).contains(".video.example;"));
        assertTrue(LineManager.getInstance().getProxyAppInfo().getApps().contains("com.example.video"));
    }

    @Test
    public void notificationReadStateIsKept() throws Exception {
        RspNotificationList list = ok(cb -> ServerApi.getNotifications(cb, 1));
        assertFalse(list.notifications.get(0).read);
        ok((Result<RspBase> cb) -> ServerApi.markNotificationRead(list.notifications.get(0).id, cb));
        RspNotificationList again = ok(cb -> ServerApi.getNotifications(cb, 1));
        assertTrue(again.notifications.get(0).read);
        assertFalse(again.notifications.get(1).read);
    }

    @Test
    public void failsOverToTheSecondUrlWhenTheFirstDoesNotAnswer() throws Exception {
        // the first address points at a port where nothing listens
        setField(UrlSelector.getInstance(), "urls", new String[]{"https://localhost:18442/", "https://localhost:18443/"});
        // The fail count starts at zero, so only the three failed calls below count toward leaving
        // the first URL.
        UrlSelector.getInstance().resetFailCount();
        com.brivotra.shadowsocks.api.ApiClient.getInstance().onFailover();
        // Three failed calls on the unreachable first address are what the test expects to move
        // the selector to the second.
        for (int i = 0; i < 3; i++) {
            assertNotNull(request((Result<RspCallingCode> cb) -> ServerApi.getCallingCode(cb)).error);
        }
        assertEquals("https://localhost:18443/", UrlSelector.getInstance().getUrl());
        // The same call then succeeds through the second address, whose first calling code is 86.
        assertEquals("86", ok(ServerApi::getCallingCode).getList().get(0).getCalling_code());
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        // getClass().getDeclaredField looks only at the target's own runtime class, not its
        // superclasses, so the field must be declared there.
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
