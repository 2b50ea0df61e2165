/*
 * Robolectric tests that drive the app's line, app list, quick start, message, order, payment,
 * settings, about, speed test, member centre and link screens against one local API server started
 * for the whole class. Each test opens real activities through open, which records their
 * controllers so closeScreens can tear them down in order after the test. Tests that check
 * broadcast events register the test on the default EventBus, and onAny records every delivered
 * event in posted. The main looper runs in paused mode, so posted work only runs when a test idles
 * it or when waitFor polls.
 */
package com.belmemex.mobile.activity;

import static com.belmemex.mobile.activity.ScreenSupport.call;
import static com.belmemex.mobile.activity.ScreenSupport.idle;
import static com.belmemex.mobile.activity.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmemex.mobile.R;
import com.belmemex.mobile.adapter.DragAdapter;
import com.belmemex.mobile.common.LocaleUtils;
import com.belmemex.mobile.common.UrlJumper;
import com.belmemex.mobile.data.PaySuccessEvent;
import com.belmemex.mobile.data.LanguageChangedEvent;
import com.belmemex.mobile.helper.QuickStartAppManager;
import com.belmemex.mobile.widget.UpgradeDialog;
import com.belmemex.mobile.widget.dialog.ConnectSuccessDialog;
import com.belmemex.mobile.widget.speed.SpeedTestDialog;
import com.belmemex.mobile.widget.speed.SpeedTestFailDialog;
import com.belmemex.mobile.widget.speed.SpeedTestSuccessDialog;
import com.belmemex.normal.activity.HomeActivity;
import com.belmemex.normal.activity.MemberCenterActivity;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.available.LineFperfManager;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.LineInfo;
import com.brivotra.shadowsocks.entity.LineMode;
import com.brivotra.shadowsocks.entity.NotificationInfo;
import com.brivotra.shadowsocks.entity.OrderInfo;
import com.brivotra.shadowsocks.entity.ReqCreateCharge;
import com.brivotra.shadowsocks.entity.ReqSetup;
import com.brivotra.shadowsocks.entity.RspCreateCharge;
import com.brivotra.shadowsocks.entity.RspExpPlan;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.entity.RspNotificationList;
import com.brivotra.shadowsocks.entity.RspUpdateInfo;
import com.brivotra.shadowsocks.entity.conf.ProxyAppInfo;
import com.brivotra.shadowsocks.net.ServerApi;
import com.brivotra.shadowsocks.ui.activity.AppWebActivity;
import com.dralarex.shadowsocks.ShadowLocalSockets;
import com.dralarex.shadowsocks.ShadowVpnBuilder;
import com.dralarex.shadowsocks.ShadowsocksVpnService;
import com.standin.apiserver.ApiServer;
import com.standin.cloudlog.CloudLogClient;
import com.tordevio.core.util.DeviceUtils;
import com.tordevio.core.util.SharedPrefsUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J10, J11, J19, J20 and J22 to J28: the line, app, message, order, payment and settings screens. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OtherScreensTest {
    /**
     * Shared by every test in the class, so server state such as accounts, charges and expiry
     * changes persists between tests; the port matches the URL used in
     * webPageAndLinkRouterOpenTheirScreens.
     */
    private static ApiServer server;
    /**
     * Controllers in the order their screens were opened; a test that destroys a screen early
     * removes it here first, so closeScreens never destroys it a second time.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Filled only while the test is registered on the EventBus; a new test instance per test
     * method gives each test an empty list.
     */
    private final List<Object> posted = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(18443);
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @org.junit.Before
    public void startProviders() {
        // Runs before every test, so each test starts with the providers running before any screen
        // is built.
        com.belmemex.normal.AppStart.startManifestProviders();
    }

    @After
    public void closeScreens() throws Exception {
        com.belmemex.normal.AppStart.closeAll(); // the VPN, where a test started it
        // Only some tests register, so unregistering is conditional.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Destroying through the full pause, stop, destroy sequence lets each screen run its
        // normal teardown before the next test.
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    @Subscribe
    public void onAny(Object event) {
        // Subscribing to Object receives every event type, because EventBus also delivers an event
        // to subscribers of its supertypes by default.
        posted.add(event);
    }

    @Test
    public void lineIsPickedAndModeReachesLineManagerThroughHome() throws Exception {
        // Robolectric creates no bound service: Home runs with its VPN service unreachable
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), ShadowsocksVpnService.class));
        // Opening Home only to have an activity that can start the route screen for a result.
        HomeActivity home = open(HomeActivity.class, null);
        LineRouteActivity.start(home);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The route screen must be started for a result, or Home would never receive the chosen
        // line or mode.
        assertEquals(LineRouteActivity.REQUEST_CODE_LINE, request.requestCode);

        LineRouteActivity route = open(LineRouteActivity.class, request.intent);
        ListView list = route.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() >= 2);
        // Row 1 is used, so the list must hold at least two lines, which the wait above ensures.
        LineInfo line = (LineInfo) list.getAdapter().getItem(1);
        shadowOf(list).performItemClick(1);
        assertTrue(route.isFinishing());
        assertEquals(LineRouteActivity.RESULT_LINE_SELECTED, shadowOf(route).getResultCode());
        // The default of -2 makes the check fail when the extra is missing, unless a line id were
        // itself -2.
        assertEquals(line.getId(), shadowOf(route).getResultIntent().getIntExtra("lineId", -2));

        // Starting from APP mode makes picking GLOBAL a real change, so the screen must return
        // RESULT_MODE_CHANGED.
        LineManager.getInstance().setLineMode(LineMode.APP);
        // A second screen with the same request intent, because the first one has already
        // finished.
        LineRouteActivity modes = open(LineRouteActivity.class, request.intent);
        modes.findViewById(R.id.rlt_current).performClick();
        modes.findViewById(R.id.rlt_global).performClick();
        // Lets the posted work from the two taps run before the result and the stored mode are
        // checked.
        idle();
        assertEquals(LineRouteActivity.RESULT_MODE_CHANGED, shadowOf(modes).getResultCode());
        assertEquals(LineMode.GLOBAL, shadowOf(modes).getResultIntent().getSerializableExtra("mode"));
        assertEquals(LineMode.GLOBAL, LineManager.getInstance().getLineMode());
    }

    @Test
    public void perAppListIsSavedAndSystemAppToggleReloadsIt() throws Exception {
        installApp("com.example.maps", "Maps");
        installApp("com.example.notes", "Notes");
        // An empty proxy-app record, so after one checkbox tap the package picked below is the
        // only one added.
        LineManager.getInstance().setProxyApp(new ProxyAppInfo());
        AppListActivity apps = open(AppListActivity.class, null);
        ListView list = apps.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // getView builds the row with the adapter's own click wiring, so tapping its checkbox goes
        // through the same path as a user tap.
        View row = list.getAdapter().getView(1, null, list);
        String pkg = ((com.tordevio.core.entity.AppInfo) list.getAdapter().getItem(1)).getPackageName();
        row.findViewById(R.id.itemcheck).performClick();
        apps.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(apps).getResultCode());
        // The saved list is checked only after the screen is torn down, so the assertion below
        // expects the list to be stored by then.
        started.remove(started.size() - 1).pause().stop().destroy();
        assertTrue(LineManager.getInstance().getProxyAppInfo().getApps().contains(pkg));

        EventBus.getDefault().register(this);
        AppListSettingActivity setting = open(AppListSettingActivity.class, null);
        // One tap on the row flips the show-system-apps setting from its initial state; the stored
        // flag is expected true afterwards.
        setting.findViewById(R.id.llt).performClick();
        assertTrue(setting.findViewById(R.id.itemcheck).isSelected());
        started.remove(started.size() - 1).pause().stop().destroy();
        // The change is announced as the plain string event "update_app_list", which onAny
        // records.
        assertTrue(posted.contains("update_app_list"));
        assertTrue((boolean) com.brivotra.shadowsocks.utils.PrefsUtils.getValue(setting, AppListSettingActivity.SHOW_SYSTEM_APP_KEY, false));
    }

    @Test
    public void quickStartOrderIsSavedAndSearchFindsWordsWithAmp() throws Exception {
        installApp("com.example.maps", "Maps");
        installApp("com.example.mail", "Gmail");
        installApp("com.example.notes", "Notes");
        // Reloading after installing makes the manager list the three new packages before the
        // screen reads them.
        QuickStartAppManager.getInstance().reload();
        QuickStartActivity quick = open(QuickStartActivity.class, null);
        RecyclerView recycler = quick.findViewById(R.id.recycler_view);
        DragAdapter adapter = (DragAdapter) recycler.getAdapter();
        String first = QuickStartAppManager.getInstance().getAppList().get(0).getPackageName();
        // Moving item 0 to position 1 swaps the first two entries, so the package that was first
        // is now second.
        adapter.onItemMove(0, 1);
        assertEquals(first, QuickStartAppManager.getInstance().getAppList().get(1).getPackageName());

        EditText search = quick.findViewById(R.id.et_search);
        // Filtering by label: "map" matches only Maps, "mapz" matches nothing, "ma" matches Maps
        // and Gmail, and an empty query restores all three.
        search.setText("map");
        assertEquals(1, adapter.getItemCount());
        search.setText("mapz");
        assertEquals(0, adapter.getItemCount());
        search.setText("ma");
        assertEquals(2, adapter.getItemCount());
        search.setText("");
        assertEquals(3, adapter.getItemCount());

        started.remove(started.size() - 1).pause().stop().destroy();
        // A fresh reload after the screen is destroyed reads back the stored order, proving the
        // moved entry was saved at position 1.
        QuickStartAppManager.getInstance().reload();
        assertEquals(first, QuickStartAppManager.getInstance().getAppList().get(1).getPackageName());
    }

    @Test
    public void messageIsOpenedAndMarkedReadOnTheServer() throws Exception {
        MessageListActivity messages = open(MessageListActivity.class, null);
        ListView list = messages.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        NotificationInfo first = (NotificationInfo) list.getAdapter().getItem(0);
        // The first notification must start unread, or the read flag checked at the end would
        // prove nothing.
        assertFalse(first.read);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(messages.getString(R.string.unread), ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        // Tapping the row's item area, not the list row, because the row's own view carries the
        // click listener.
        row.findViewById(R.id.ll_item).performClick();
        Intent detail = shadowOf(messages).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());

        // Opening the detail screen with the intent the list started is what sends the read mark
        // to the server.
        MessageDetailActivity shown = open(MessageDetailActivity.class, detail);
        assertEquals(first.title, ((TextView) shown.findViewById(R.id.tv_head_title)).getText().toString());
        waitFor(() -> {
            Object page = call(cb -> ServerApi.getNotifications(cb, 1));
            // The instanceof check makes an error response or missing result simply keep the
            // condition false until the server reports the first notification as read.
            return page instanceof RspNotificationList && ((RspNotificationList) page).notifications.get(0).read;
        });
    }

    @Test
    public void ordersAreListed() throws Exception {
        // Creating a charge first gives the order list at least one entry to show.
        assertTrue(call(cb -> ServerApi.createCharge(new ReqCreateCharge(), cb)) instanceof RspCreateCharge);
        OrderListActivity orders = open(OrderListActivity.class, null);
        waitFor(() -> {
            ListView list = orders.findViewById(R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        // The subscriptions tab is expected to move the pager to page 1.
        orders.findViewById(R.id.rb_subs).performClick();
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) orders.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void payResultShowsFailureThenRetryChecksTheChargeAgain() throws Exception {
        // The charge is left unpaid, so the result screen first reports a failure.
        RspCreateCharge charge = (RspCreateCharge) call(cb -> ServerApi.createCharge(new ReqCreateCharge(), cb));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayResultActivity.class)
                .putExtra("order_info", new OrderInfo()).putExtra("chargeId", charge.charge.id);
        PayResultActivity result = open(PayResultActivity.class, intent);
        TextView name = result.findViewById(R.id.tv_name);
        waitFor(() -> result.getString(R.string.pay_failed).equals(name.getText().toString()));
        TextView button = result.findViewById(R.id.btn);
        assertEquals(result.getString(R.string.reflash_pay), button.getText().toString());

        EventBus.getDefault().register(this);
        // Marking the charge paid only on the server; the screen learns of it only when the retry
        // button checks the charge again.
        server.markChargePaid(charge.charge.id);
        button.performClick();
        waitFor(() -> result.getString(R.string.pay_success).equals(name.getText().toString()));
        assertTrue(posted.stream().anyMatch(e -> e instanceof PaySuccessEvent));
        // Once the payment succeeded, the same button finishes the screen instead of checking
        // again.
        button.performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void languageSwitchSavesItAndAsksHomeToRestart() throws Exception {
        // Saving Chinese first makes the tap on English a real change.
        LocaleUtils.saveLanguage(RuntimeEnvironment.getApplication(), java.util.Locale.CHINESE);
        EventBus.getDefault().register(this);
        SettingActivity setting = open(SettingActivity.class, null);
        setting.findViewById(R.id.language_us).performClick();
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertEquals("en", LocaleUtils.getSavedLanguage(setting));
        assertTrue(posted.stream().anyMatch(e -> e instanceof LanguageChangedEvent));
    }

    @Test
    public void udpRelayToggles() throws Exception {
        // a line that reports UDP support keeps the relay on whatever the toggle says
        AppConfigManager.getInstance().setUdpSupported(false);
        boolean before = AppConfigManager.getInstance().isUdpRelayEnabled();
        SettingActivity setting = open(SettingActivity.class, null);
        setting.findViewById(R.id.rl_vpn).performClick();
        // One tap inverts the stored value, whichever state it started in.
        assertEquals(!before, AppConfigManager.getInstance().isUdpRelayEnabled());
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneIsRefused() throws Exception {
        FeedbackActivity feedback = open(FeedbackActivity.class, null);
        feedback.findViewById(R.id.btn_submit).performClick();
        // The toast is posted on the paused main looper, so idling is needed before its text can
        // be read.
        idle();
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("The Tokyo line is slow");
        feedback.findViewById(R.id.btn_submit).performClick();
        // Sending takes a server round trip; the screen finishes only after it succeeds, and the
        // success toast is read after a further idle.
        waitFor(feedback::isFinishing);
        idle();
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionAnUpdateAndFiveIconTapsUploadTheLogs() throws Exception {
        RspUpdateInfo info = new RspUpdateInfo();
        info.update_info = new RspUpdateInfo.UpdateInfo();
        // Offering a version code one above the installed one, so the screen must report an
        // update.
        info.update_info.version = DeviceUtils.getVersionCode(RuntimeEnvironment.getApplication()) + 1;
        // Stored before the screen opens, so the screen reads the newer version when it is
        // created.
        info.setCache();
        AboutActivity about = open(AboutActivity.class, null);
        assertEquals("V1.1.5  build 13", ((TextView) about.findViewById(R.id.tv_current_version)).getText().toString());
        assertEquals(about.getString(R.string.has_update),
                ((TextView) about.findViewById(R.id.tv_update_version)).getText().toString());
        // five quick taps on the icon send the zipped logs with the server's temporary credentials
        waitFor(() -> {
            // The taps sit inside the polled condition, so each time waitFor evaluates it, five
            // fresh taps are made before the upload is checked again.
            for (int i = 0; i < 5; i++) {
                about.findViewById(R.id.icon).performClick();
            }
            // Only an upload whose store starts with "click/" and has a non-empty body counts.
            return CloudLogClient.received().stream().anyMatch(r -> r.store.startsWith("click/") && r.size > 0);
        });
    }

    @Test
    public void speedTestEndsInTheSuccessOrTheFailDialog() throws Exception {
        // Home's banner shows while the boost plan is on; "Turn off" in its close dialog hides it, and the plan stays off
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), ShadowsocksVpnService.class));
        HomeActivity home = open(HomeActivity.class, null);
        // The banner only appears once the boost plan has been fetched, hence the wait.
        View banner = home.findViewById(R.id.speed_test_banner);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        banner.findViewById(R.id.iv_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // Asking the server directly shows the turn-off reached it, not just the local view.
        assertFalse(((RspExpPlan) call(ServerApi::getExpPlan)).enabled);

        SettingActivity host = open(SettingActivity.class, null);
        // The account expiry before the round, used to check the gift days added by a passing
        // test.
        long expiry = ((RspMisInfo) call(ServerApi::getMisInfo)).expire_at_time;
        waitFor(() -> call(LineFperfManager.getInstance()::fetchTestLines) != null);
        // Resetting the test lines makes the dialog run a new round rather than reuse an earlier
        // one.
        LineFperfManager.getInstance().resetTestLines();
        SpeedTestDialog first = new SpeedTestDialog(host);
        first.show();
        // the stand-in server takes each test line's TCP send: the round passes and the gift days are added
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SpeedTestSuccessDialog);
        assertFalse(first.isShowing());
        // Gift days are converted to seconds, so with 3 gift days the expiry moves forward by 3 ×
        // 86400 = 259200.
        assertEquals(expiry + AppConfigManager.getInstance().getExpPlan().gift_days * 86400L,
                ((RspMisInfo) call(ServerApi::getMisInfo)).expire_at_time);
        // the report carries what the line's side received, all that was sent
        java.util.Map<String, String> report = CloudLogClient.received().stream()
                .filter(r -> r.store.equals("client_speed_test")).findFirst().get().fields;
        assertTrue(Long.parseLong(report.get("recv")) > 0);
        assertEquals(report.get("send"), report.get("recv"));
        // Bandwidth is whole-number division of received by duration, so recv 1000000 with
        // duration 250 gives 4000.
        assertEquals(Long.parseLong(report.get("recv")) / Long.parseLong(report.get("duration")), Long.parseLong(report.get("bandwidth")));

        // a line whose speed test is refused fails the round
        server.setRegionForbidden(true);
        // The finally block clears the forbidden flag even if the wait fails, so later tests in
        // the class see a normal server.
        try {
            LineFperfManager.getInstance().resetTestLines();
            new SpeedTestDialog(host).show();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof SpeedTestFailDialog);
        } finally {
            server.setRegionForbidden(false);
        }
    }

    @Test
    public void memberCentreShowsTheGoodsBuyingEndsUnpaidAndSponsorsAreListed() throws Exception {
        // buying needs a password login: register a phone account and log in
        String phone = "1390000" + (1000 + new java.util.Random().nextInt(8999));
        call(cb -> ServerApi.getSmsCode("86", phone, "register", cb));
        call(cb -> ServerApi.initEmail(new ReqSetup("86", phone, "secret1", server.smsCode("86", phone)), cb));
        // The expiry right after login is the baseline that an unpaid purchase must leave
        // unchanged.
        long expiry = ((RspMisInfo) call(cb -> ServerApi.phoneLoginMisInfo("86", phone, "secret1", cb))).expire_at_time;
        MemberCenterActivity centre = open(MemberCenterActivity.class, null);
        // The goods rows are children of the first child of the list view, not of the list view
        // itself.
        android.view.ViewGroup goods = (android.view.ViewGroup) ((android.view.ViewGroup) centre.findViewById(R.id.listview)).getChildAt(0);
        waitFor(() -> goods.getChildCount() == 2);
        View first = goods.getChildAt(0);
        assertEquals("￥9.99", ((TextView) first.findViewById(R.id.tv_current)).getText().toString());
        assertEquals("￥12.99", ((TextView) first.findViewById(R.id.tv_total)).getText().toString());
        centre.findViewById(R.id.btn_single_buy).performClick();
        // Two seconds of main-looper time let any delayed navigation after the buy tap run before
        // the started intents are drained.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Every intent started since the tap is drained, and none may open the payment result
        // screen.
        for (Intent next; (next = shadowOf(centre).getNextStartedActivity()) != null; ) {
            assertFalse(PayResultActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        assertEquals(expiry, ((RspMisInfo) call(ServerApi::getMisInfo)).expire_at_time);

        PayerListActivity sponsors = open(PayerListActivity.class, null);
        android.widget.GridView grid = sponsors.findViewById(R.id.goodsList);
        // The sponsor grid's rows are plain TextViews, so the first row's text is read directly.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals("Ada", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
    }

    @Test
    @Config(shadows = {ShadowVpnBuilder.class, ShadowLocalSockets.ShadowLocalSocket.class, ShadowLocalSockets.ShadowLocalServerSocket.class})
    public void upgradeAndReviewPromptsFollowTheirRules() throws Exception {
        // A fresh install starts the device account on its trial.
        com.belmemex.normal.AppStart.freshInstall();
        // A null prepare result means the system reports VPN consent already granted, so
        // connecting needs no consent screen.
        org.robolectric.shadows.ShadowVpnService.setPrepareResult(null); // VPN consent given earlier
        HomeActivity home = open(HomeActivity.class, null);
        // Loads the app configuration and the account before the first connect.
        call(ServerApi::getAppInfo);
        RspMisInfo me = (RspMisInfo) call(ServerApi::getMisInfo);
        // a device account on its trial is a member: a connect brings neither the success sheet nor a prompt
        tapConnect(home, R.string.state_connected);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpgradeDialog));
        assertFalse(successSheetShown(home));
        tapConnect(home, R.string.start_tran);

        // expired, it connects on a free line: the success sheet, then the upgrade prompt
        server.setExpiry(me.user_id, System.currentTimeMillis() / 1000 - 60);
        call(ServerApi::getMisInfo);
        tapConnect(home, R.string.state_connected);
        assertTrue(LineManager.getInstance().getConnectedLine().isFree);
        waitFor(() -> successSheetShown(home));
        android.app.Dialog prompt = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpgradeDialog).findFirst().get();
        assertTrue(prompt.isShowing());
        // Closing the prompt so it does not count as the review dialog in later checks.
        prompt.findViewById(R.id.iv_close).performClick();

        // the review prompt, on a disconnect 5 minutes after a connect: only after more than two good connects
        for (int i = 0; i < 3; i++) {
            // Set just before each disconnect, after the connect that preceded it, so the
            // disconnect sees a connect six minutes old (360000 ms, more than the five minutes)
            // whatever the connect itself stored.
            SharedPrefsUtil.put("KEY_CONNECT_TIME", System.currentTimeMillis() - 6 * 60000L);
            tapConnect(home, R.string.start_tran);
            // The first three long disconnects in this loop must show no review prompt; the
            // fourth, below, must.
            assertFalse(reviewShown());
            tapConnect(home, R.string.state_connected);
        }
        SharedPrefsUtil.put("KEY_CONNECT_TIME", System.currentTimeMillis() - 6 * 60000L);
        tapConnect(home, R.string.start_tran);
        assertTrue(reviewShown());
    }

    private static boolean reviewShown() {
        // The review dialog is told apart from other dialogs by its agree button and by still
        // being shown.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.btn_agree) != null);
    }

    private static boolean successSheetShown(HomeActivity home) {
        // The success sheet is a fragment in Home's fragment manager, not a shown dialog.
        return home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ConnectSuccessDialog);
    }

    /** Taps Home's connect button and waits for the state it leads to. */
    private static void tapConnect(HomeActivity home, int status) throws InterruptedException {
        // Only the tap; the state change arrives later through the VPN callbacks, hence the wait
        // below.
        com.belmemex.normal.AppStart.tapConnect(home);
        String want = home.getString(status);
        // the bottom card is set on the VPN's connected callback and cleared on its disconnected one
        waitFor(() -> want.equals(((TextView) home.findViewById(R.id.tv_status)).getText().toString())
                && (status == R.string.state_connected) == (home.findViewById(R.id.ll_home_bottom).getBackground() != null));
    }

    @Test
    public void webPageAndLinkRouterOpenTheirScreens() throws Exception {
        SettingActivity host = open(SettingActivity.class, null);
        String url = "http://127.0.0.1:18443/help.html";
        // An http link opens the in-app web screen, which must load exactly the given URL.
        UrlJumper.jumpToUrl(host, url);
        AppWebActivity page = open(AppWebActivity.class, shadowOf(host).getNextStartedActivity());
        assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Custom-scheme links route to native screens instead of the web view.
        UrlJumper.jumpToUrl(host, "native://messagecenter");
        assertEquals(MessageListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        UrlJumper.jumpToUrl(host, "flutter://orderView");
        assertEquals(OrderListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    private static void installApp(String pkg, String label) {
        // A minimal package with a non-localized label, so its name shows without any app
        // resources.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Registering it with Robolectric's package manager makes the app list screens find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // A null intent lets Robolectric build a default intent for the class.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // Recorded before setup, so closeScreens still tears the screen down if setup throws
        // partway.
        started.add(c);
        // setup drives the screen through create, start, resume and becoming visible before it is
        // returned.
        return c.setup().get();
    }
}
