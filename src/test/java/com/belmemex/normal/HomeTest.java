/*
 * Drives HomeActivity against the local ApiServer and checks the real VPN chain from the home
 * screen: connect and disconnect, the consent step, the banners, line and mode choice, the
 * language switch, and how refused connects are reported. Every test gets the same start from
 * openHome: the server is up first, the install is fresh, VPN consent needs no prompt, and
 * HomeActivity has been started and settled for a second. The looper runs in PAUSED mode, so
 * posted main-thread work runs only when it is idled; that is why each tap or click is followed by
 * AppStart.settle or AppStart.waitFor before anything is asserted. status and waitStatus read the
 * tv_status label, proxyProcesses counts the proxy child processes, and getThroughSocks sends real
 * traffic through the app's SOCKS port.
 */
package com.belmemex.normal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belmemex.mobile.activity.LineRouteActivity;
import com.belmemex.mobile.broadcast.NotificationReceiver;
import com.belmemex.mobile.widget.dialog.LineModeDialog;
import com.belmemex.mobile.widget.speed.SpeedTestTipsDialog;
import com.belmemex.normal.activity.HomeActivity;
import com.brivotra.shadowsocks.api.ApiClient;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.LineMode;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.net.RequestManager;
import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.ShadowLocalSockets;
import com.dralarex.shadowsocks.ShadowVpnBuilder;
import com.dralarex.shadowsocks.ShadowsocksVpnService;
import com.standin.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/** Home tab: connect/disconnect through the real chain (J12, J13), line pick (J10), mode (J11), errors (J15). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowVpnBuilder.class, ShadowLocalSockets.ShadowLocalSocket.class, ShadowLocalSockets.ShadowLocalServerSocket.class})
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeTest {
    // Handle returned by StandInApi.start; close() stops the server only after every activity is
    // closed, so no screen is left sending requests to a stopped port.
    private AutoCloseable server;
    private Activity home;

    @Before
    public void openHome() throws Exception {
        // The server must be up before the activity starts, because HomeActivity sends its first
        // requests while it is being created.
        server = StandInApi.start();
        AppStart.freshInstall();
        ShadowVpnService.setPrepareResult(null); // VPN consent given earlier
        home = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        AppStart.settle(Duration.ofSeconds(1));
    }

    @After
    public void close() throws Exception {
        AppStart.closeAll();
        server.close();
    }

    private String status() {
        return ((TextView) home.findViewById(R.id.tv_status)).getText().toString();
    }

    // Takes a string resource id rather than text, so the comparison follows whatever locale the
    // activity resolves.
    private void waitStatus(int text) throws InterruptedException {
        String want = home.getString(text);
        AppStart.waitFor(() -> want.equals(status()), Duration.ofSeconds(20));
    }

    @Test
    public void connectAndDisconnectFromTheButtonAndTheNotification() throws Exception {
        assertEquals(home.getString(R.string.start_tran), status());
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE")); // first connect asks for consent
        AppStart.tapConnect(home);
        Intent[] consent = new Intent[1];
        // The one-slot array lets the lambda keep the consent Intent it polled, since a lambda
        // cannot assign a local variable; each poll also takes that Intent off the
        // started-activity queue.
        AppStart.waitFor(() -> (consent[0] = shadowOf(home).getNextStartedActivity()) != null, Duration.ofSeconds(15));
        // Reset before the result is delivered, so any later prepare check made after RESULT_OK
        // finds consent already granted and the connect goes on.
        ShadowVpnService.setPrepareResult(null);
        // Delivers RESULT_OK for the consent Intent, as if the user had accepted the system
        // prompt.
        shadowOf(home).receiveResult(consent[0], Activity.RESULT_OK, null);
        waitStatus(R.string.state_connected);
        int line = LineManager.getInstance().getConnectedLine().getId();
        // Exactly one connect request is expected for the line in use, so a retried or doubled
        // connect fails here.
        assertEquals(1, ApiServer.get().connectCount(line));
        assertNotNull(shadowOf(home.getSystemService(android.app.NotificationManager.class)).getAllNotifications());
        // Global mode is what a fresh install connects with.
        assertTrue(LineManager.getInstance().isGlobalMode());
        assertEquals("reached", getThroughSocks());
        // Three children: ss-local, ss-tunnel and the pdnsd library process, all started by the
        // one connect.
        assertEquals(3, proxyProcesses());

        // The same button toggles, so a second tap while connected disconnects.
        AppStart.tapConnect(home);
        waitStatus(R.string.start_tran);
        // Stopping is asynchronous, so the test waits for the children to exit instead of counting
        // them at once.
        AppStart.waitFor(() -> proxyProcesses() == 0, Duration.ofSeconds(10));

        AppStart.tapConnect(home);
        waitStatus(R.string.state_connected);
        // Sends the broadcast NotificationReceiver answers with the action "disconnect", which is
        // the path a disconnect from the notification takes instead of the button.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), NotificationReceiver.class).setAction("disconnect"));
        waitStatus(R.string.start_tran);
    }

    /** The running ss-local, ss-tunnel and pdnsd of the app (Debian's programs and the pdnsd stand-in). */
    private static long proxyProcesses() {
        // Walks every descendant of the test JVM; a process whose command is not visible gives "",
        // which never matches, and the leading slash means only full paths ending in these names
        // are counted.
        return ProcessHandle.current().descendants()
                .filter(p -> p.info().command().orElse("").matches(".*/(ss-local|ss-tunnel|libpdnsd\\.so)")).count();
    }

    /** A GET to a web server on this machine through the SOCKS port of the app's ss-local config (and so the line's ss-server). */
    private static String getThroughSocks() throws Exception {
        // Port 0 lets the OS pick a free port, read back later from getAddress.
        com.sun.net.httpserver.HttpServer web = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", ex -> {
            // The length 7 is the byte count of "reached", so the client reads the whole body and
            // then sees the end.
            ex.sendResponseHeaders(200, 7);
            ex.getResponseBody().write("reached".getBytes());
            ex.close();
        });
        web.start();
        try {
            // The SOCKS port comes from the config the app wrote under Constants.Path.BASE, so the
            // test follows whatever port the app chose.
            String conf = new String(Files.readAllBytes(new java.io.File(Constants.Path.BASE, "ss-local-vpn.conf").toPath()));
            int socks = com.google.gson.JsonParser.parseString(conf).getAsJsonObject().get("local_port").getAsInt();
            // Only the proxy is set on this connection, so the request goes out through ss-local
            // and the line's server and has to reach this machine's web server from there.
            java.net.URLConnection c = new java.net.URL("http://127.0.0.1:" + web.getAddress().getPort() + "/")
                    .openConnection(new java.net.Proxy(java.net.Proxy.Type.SOCKS, new java.net.InetSocketAddress("127.0.0.1", socks)));
            return new String(c.getInputStream().readAllBytes());
        } finally {
            // In finally, so the web server is stopped at once even when the request through the
            // proxy fails.
            web.stop(0);
        }
    }

    @Test
    public void bannerFromTheServerShowsItsImageAndOpensItsLink() throws Exception {
        android.widget.ImageView banner = home.findViewById(R.id.iv_home_ad);
        // the server's image, a bitmap, in place of the bundled shape
        AppStart.waitFor(() -> banner.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, Duration.ofSeconds(15));
        // A click on the banner is expected to open MessageListActivity inside the app, not an
        // external browser.
        banner.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(com.belmemex.mobile.activity.MessageListActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void pickedLineComesBackToHomeAndIsConnected() throws Exception {
        // The line row starts LineRouteActivity for a result, which Robolectric only records; the
        // test starts it itself and hands the result back later.
        home.findViewById(R.id.rl_line_select).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(LineRouteActivity.class.getName(), pick.getComponent().getClassName());
        Activity lines = AppStart.start(pick);
        ListView list = lines.findViewById(R.id.list);
        // Waits for more than one row so the server's lines have arrived before the list is
        // searched.
        AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, Duration.ofSeconds(15));
        int row = -1;
        // Rows that are not LineInfo are skipped; the row holding id 101 is the one to click.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.brivotra.shadowsocks.entity.LineInfo && ((com.brivotra.shadowsocks.entity.LineInfo) item).getId() == 101) row = i;
        }
        list.performItemClick(null, row, row);
        assertTrue(lines.isFinishing());
        // Passes the picker's result code and Intent to Home, as the system would after the picker
        // finishes.
        shadowOf(home).receiveResult(pick, shadowOf(lines).getResultCode(), shadowOf(lines).getResultIntent());
        AppStart.settle(Duration.ofMillis(500));
        assertEquals("Tokyo 1", ((TextView) home.findViewById(R.id.tv_home_line)).getText().toString());
        waitStatus(R.string.state_connected);
        assertEquals(1, ApiServer.get().connectCount(101));
    }

    @Test
    public void modeChangeFromTheDialogReachesTheLineManagerAndTheLabel() throws Exception {
        TextView label = home.findViewById(R.id.tv_mode);
        assertEquals(home.getString(R.string.global_mode_short), label.getText().toString());
        home.findViewById(R.id.ll_mode).performClick();
        AppStart.settle(Duration.ofMillis(600));
        LineModeDialog dialog = null;
        // The mode dialog is a fragment, so it is found among the activity's fragments; if there
        // are several matches, the last one wins.
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof LineModeDialog) dialog = (LineModeDialog) f;
        }
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.mode_bypass).performClick();
        AppStart.settle(Duration.ofMillis(600));
        assertEquals(LineMode.BYPASS_CHN, LineManager.getInstance().getLineMode());
        // The label must carry the short name LocaleUtils gives for the mode now set, and the next
        // line checks that it really changed from the global one.
        assertEquals(com.belmemex.mobile.common.LocaleUtils.getCurrentLineModeShortName(), label.getText().toString());
        assertNotEquals(home.getString(R.string.global_mode_short), label.getText().toString());
    }

    @Test
    public void speedTestBannerOpensItsTipsDialog() throws Exception {
        android.view.View banner = home.findViewById(R.id.speed_test_banner);
        AppStart.waitFor(() -> banner.getVisibility() == android.view.View.VISIBLE, Duration.ofSeconds(15)); // the boost plan is on
        banner.performClick();
        AppStart.settle(Duration.ofMillis(300));
        // getLatestDialog is the most recent dialog shown, so this proves the tips dialog came
        // from this click.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SpeedTestTipsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void chineseChosenInSettingsRestartsHomeInChinese() throws Exception {
        // The settings screen is started from Home so that its language change reaches the Home
        // task.
        Activity setting = AppStart.start(new Intent(home, com.belmemex.mobile.activity.SettingActivity.class));
        try {
            setting.findViewById(R.id.language_zh).performClick();
            Intent[] next = new Intent[1];
            // Each poll takes one started Intent off the queue, so Intents for other screens are
            // dropped until the restarted HomeActivity shows up.
            AppStart.waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null
                    && HomeActivity.class.getName().equals(next[0].getComponent().getClassName()), Duration.ofSeconds(15));
            Activity again = AppStart.start(next[0]);
            // The feedback label of the new Home must now be the Chinese string.
            assertEquals("意见反馈", ((TextView) again.findViewById(R.id.tv_feedback)).getText().toString());
        } finally {
            // In finally, so the English set here is what later tests in the same process resolve,
            // even after a failure above.
            com.brivotra.shadowsocks.utils.LanguageUtils.initAppLanguage(home, "en");
        }
    }

    @Test
    public void expiredAccountIsRefusedAMembersLineThenConnectsOnAFreeOne() throws Exception {
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.belmemex.mobile.data.BackHomeEvent()); // Home reloads the lines and the account
        // Both must be loaded: the line list so that 102 can be selected, and the cached account
        // info so that its user_id can be read.
        AppStart.waitFor(() -> !LineManager.getInstance().getLineList().isEmpty() && RspBase.getCache(RspMisInfo.class) != null, Duration.ofSeconds(15));
        RspMisInfo me = RspBase.getCache(RspMisInfo.class);
        // Expiry is in epoch seconds: milliseconds divided by 1000, minus 60, puts it one minute
        // in the past.
        ApiServer.get().setExpiry(me.user_id, System.currentTimeMillis() / 1000 - 60);
        // Dropping the cached account info means the app cannot go by its old, unexpired copy; it
        // has to fetch the account again.
        RspBase.clear(RspMisInfo.class);
        // the second refusal comes while logged out: that connect waits for a new login, and its
        // failure must not keep the next connect waiting behind it
        for (int refusal = 0; refusal < 2; refusal++) {
            LineManager.getInstance().setSelectedLine(102); // members only
            // Both shadows are reset so the wait below can match only a toast or dialog from this
            // round.
            ShadowDialog.reset();
            ShadowToast.reset();
            AppStart.tapConnect(home);
            // the server's 40021 ends the session (back to the auto line); the user hears of it as
            // a toast or, if the choice was still the member line when the error came, the
            // auto-line offer
            AppStart.waitFor(() -> "Membership Expired".equals(ShadowToast.getTextOfLatestToast())
                    || ShadowDialog.getLatestDialog() instanceof MaterialDialog, Duration.ofSeconds(15));
            AppStart.waitFor(() -> LineManager.getInstance().isAuto(), Duration.ofSeconds(5));
            assertEquals(0, ApiServer.get().connectCount(102));
            assertEquals(home.getString(R.string.start_tran), status());
        }
        // With the selection now on auto, a plain tap connects; the cached account info, fetched
        // again, reports expired, and the line that connected is a free one.
        AppStart.tapConnect(home);
        waitStatus(R.string.state_connected);
        assertTrue(((RspMisInfo) RspBase.getCache(RspMisInfo.class)).isExpired());
        assertTrue(LineManager.getInstance().getConnectedLine().isFree);
    }

    @Test
    public void chosenLineThatFailsOffersTheAutoLine() throws Exception {
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.belmemex.mobile.data.BackHomeEvent()); // Home reloads the lines
        AppStart.waitFor(() -> !LineManager.getInstance().getLineList().isEmpty(), Duration.ofSeconds(15));
        // 102 is a members-only line and the fresh account is free, so the connect is refused by
        // the server.
        LineManager.getInstance().setSelectedLine(102); // members only: the server refuses a free user
        ShadowDialog.reset();
        AppStart.tapConnect(home);
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, Duration.ofSeconds(15));
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The offer must use the change_to_auto text, and the status must stay at the idle label
        // because nothing connected.
        assertEquals(home.getString(R.string.change_to_auto), offer.getContentView().getText().toString());
        assertEquals(home.getString(R.string.start_tran), status());
    }
}
