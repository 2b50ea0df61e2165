package com.belmemex.normal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belmemex.normal.activity.HomeActivity;
import com.brivotra.shadowsocks.api.ApiClient;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.net.RequestManager;
import com.google.android.material.tabs.TabLayout;
import com.standin.apiserver.ApiServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Account tab (J21): the user card from misc-info. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountTabTest {
    private static AutoCloseable server;
    private Activity home;
    private TabLayout tabs;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInApi.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    @Before
    public void openAccountTab() throws Exception {
        AppStart.freshInstall();
        home = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        tabs = home.findViewById(R.id.bottom_tab_layout);
        tabs.getTabAt(1).select();
        AppStart.waitFor(() -> RspBase.getCache(RspMisInfo.class) != null, Duration.ofSeconds(15));
    }

    @After
    public void close() {
        AppStart.closeAll();
    }

    @Test
    public void cardShowsTheExpiryTheServerHolds() throws Exception {
        long expiry = System.currentTimeMillis() / 1000 + 40 * 86400L;
        ApiServer.get().setExpiry(((RspMisInfo) RspBase.getCache(RspMisInfo.class)).user_id, expiry);
        tabs.getTabAt(2).select();
        tabs.getTabAt(1).select(); // shown again: the card is loaded again
        String want = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(expiry * 1000));
        TextView status = home.findViewById(R.id.tv_vip_status);
        AppStart.waitFor(() -> want.equals(status.getText().toString()), Duration.ofSeconds(15));
        assertTrue(home.findViewById(R.id.tv_vip).isShown());
    }
}
