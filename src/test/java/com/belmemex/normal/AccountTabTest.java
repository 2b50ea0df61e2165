/*
 * Tests HomeActivity's account tab end to end under Robolectric. Each test starts StandInApi,
 * resets the app with AppStart.freshInstall, launches Home, selects tab 1 and waits until an
 * RspMisInfo is cached. One test pays a web charge on the server and checks that the card shows
 * the new expiry once the tab is shown again. The other registers and logs in a phone account,
 * taps buy, and checks that no PayResultActivity starts and the expiry is unchanged. All waiting
 * goes through AppStart.waitFor.
 */
package com.belmemex.normal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belmemex.mobile.activity.PayResultActivity;
import com.belmemex.normal.activity.HomeActivity;
import com.brivotra.shadowsocks.api.ApiClient;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.ReqCreateCharge;
import com.brivotra.shadowsocks.entity.ReqSetup;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspCreateCharge;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;
import com.google.android.material.tabs.TabLayout;
import com.standin.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.Consumer;

/** Account tab (J21): the user card from misc-info; buying through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountTabTest {
    /**
     * Closing it stops the API server; close does this only after AppStart.closeAll has ended the
     * screens and the VPN.
     */
    private AutoCloseable server;
    private Activity home;
    private TabLayout tabs;

    @Before
    public void openAccountTab() throws Exception {
        server = StandInApi.start();
        AppStart.freshInstall();
        home = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        tabs = home.findViewById(R.id.bottom_tab_layout);
        tabs.getTabAt(1).select();
        // The cached RspMisInfo supplies each test's starting expiry, so setup waits up to 15
        // seconds for it.
        AppStart.waitFor(() -> RspBase.getCache(RspMisInfo.class) != null, Duration.ofSeconds(15));
    }

    @After
    public void close() throws Exception {
        AppStart.closeAll();
        server.close();
    }

    @Test
    public void paidAccountsCardShowsTheExpiryTheServerHolds() throws Exception {
        // a web charge that the payment provider marks paid delivers its goods' days
        long trialEnd = ((RspMisInfo) RspBase.getCache(RspMisInfo.class)).expire_at_time;
        RspCreateCharge charge = (RspCreateCharge) call(cb -> ServerApi.createCharge(new ReqCreateCharge(), cb));
        ApiServer.get().markChargePaid(charge.charge.id);
        long expiry = ((RspMisInfo) call(cb -> ServerApi.getMisInfo(cb))).expire_at_time;
        assertEquals(trialEnd + 30 * 86400L, expiry);
        tabs.getTabAt(2).select();
        tabs.getTabAt(1).select(); // shown again: the card is loaded again
        // The card shows the expiry in local time as yyyy-MM-dd HH:mm, so the test builds the same
        // string from expiry × 1000 milliseconds and waits for the status text to match.
        String want = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(expiry * 1000));
        TextView status = home.findViewById(R.id.tv_vip_status);
        AppStart.waitFor(() -> want.equals(status.getText().toString()), Duration.ofSeconds(15));
        assertTrue(home.findViewById(R.id.tv_vip).isShown());
    }

    @Test
    public void buyThroughTheStoreEndsUnpaid() throws Exception {
        // buying needs a password login: register a phone account and log in
        String phone = "1380000" + (1000 + new java.util.Random().nextInt(8999));
        call(cb -> ServerApi.getSmsCode("86", phone, "register", cb));
        // Registration uses the SMS code the server issued, read back from ApiServer, together
        // with the password used for the login that follows.
        call(cb -> ServerApi.initEmail(new ReqSetup("86", phone, "secret1", ApiServer.get().smsCode("86", phone)), cb));
        // The test relies on the login refreshing the cached RspMisInfo, whose expiry is the
        // baseline read next.
        assertTrue(call(cb -> ServerApi.phoneLoginMisInfo("86", phone, "secret1", cb)) instanceof RspMisInfo);
        long expiry = ((RspMisInfo) RspBase.getCache(RspMisInfo.class)).expire_at_time;
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        // The wait is followed by draining the intents started so far, so the check after the tap
        // sees only what the buy button started.
        AppStart.settle(Duration.ofSeconds(2));
        while (shadowOf(home).getNextStartedActivity() != null) ;

        home.findViewById(R.id.btn_buy).performClick();
        AppStart.settle(Duration.ofSeconds(2));
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            // An intent without a component yields null, which never equals PayResultActivity's
            // name.
            assertNotEquals(PayResultActivity.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
        RspMisInfo after = (RspMisInfo) call(cb -> ServerApi.getMisInfo(cb));
        // Buying through the store leaves the server's expiry where it was.
        assertEquals(expiry, after.expire_at_time);
    }

    /** Runs a ServerApi call and returns its answer or its RequestError. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object call(Consumer<RequestManager.RequestCallback> request) throws Exception {
        // There is no done flag here: a null success answer is replaced by an empty string so that
        // the non-null check still ends the wait.
        Object[] answer = new Object[1];
        request.accept(new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                answer[0] = o == null ? "" : o;
            }

            @Override
            public void onError2(RequestError error) {
                answer[0] = error;
            }
        });
        AppStart.waitFor(() -> answer[0] != null, Duration.ofSeconds(15));
        return answer[0];
    }
}
