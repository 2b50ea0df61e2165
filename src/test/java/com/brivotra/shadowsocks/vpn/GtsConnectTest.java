package com.brivotra.shadowsocks.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.brivotra.shadowsocks.ApiTestBase;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.LineMode;
import com.brivotra.shadowsocks.entity.RspConnect;
import com.brivotra.shadowsocks.net.ServerApi;
import com.dralarex.shadowsocks.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.shadowvpn.shadowvpn.service.ShadowVPNService;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J14: GTS connect/disconnect through VpnConnector and the engine's stand-in service. */
public class GtsConnectTest extends ApiTestBase {

    static class Recorder implements VpnConnection.VpnStateListener {
        /**
         * Every status in call order; the tests compare it as a whole list.
         */
        final List<Integer> states = new ArrayList<>();
        /**
         * Counts of connect and disconnect callbacks; the other callbacks are ignored.
         */
        int connected, disconnected;

        public void showMessage(String msg) {}
        public void onStatusChanged(int status) { states.add(status); }
        public void onConnected() { connected++; }
        public void onDisconnected(String reason) { disconnected++; }
        public void onWarning(String warn) {}
        public void onTrafficChanged(long upTx, long downRx) {}
        public void onCleared() {}
    }

    private final Recorder recorder = new Recorder();
    private ShadowVPNService service;
    private VpnConnector connector;
    private Activity activity;

    @Before
    public void bindService() {
        server.stopLine(101); // line 101's GTS server is the test's own socket, or none
        service = Robolectric.buildService(ShadowVPNService.class).create().get();
        // The app's bindService to ShadowVPNService now returns this service's binder, so the
        // connector talks to the same instance that later gets onStartCommand.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ShadowVPNService.class), service.onBind(new Intent()));
        // A started activity is needed because the connector starts the consent screen for a
        // result from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        connector = new VpnConnector(activity, recorder);
    }

    /** Connects in GTS mode and hands the start intent to the service as the system would. */
    private void connect() throws Exception {
        LineManager.getInstance().setLineMode(LineMode.GTS);
        RspConnect rsp = ok(cb -> ServerApi.clickConnect(101, cb));
        assertEquals(1, server.connectCount(101));
        connector.connect(rsp);
        // the VPN consent screen is asked for first; the user grants it
        assertEquals(VpnConnector.REQUEST_CODE_VPN_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        connector.onActivityResult(VpnConnector.REQUEST_CODE_VPN_PERMISSION, Activity.RESULT_OK, null);
        // Runs what the permission result queued on the main looper, so the service start is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ShadowVPNService.class.getName(), started.getComponent().getClassName());
        // Passed with flags 0 and start id 1, as a first start.
        service.onStartCommand(started, 0, 1);
    }

    @Test
    public void gtsConnectsAndStopReleasesTheSession() throws Exception {
        try (ServerSocket tunnel = new ServerSocket(18388)) {
            connect();
            idleUntil(() -> recorder.connected == 1);
            assertTrue(connector.isConnected());
            assertTrue(connector.isVpnRunning());
            assertTrue(LineManager.getInstance().isConnected());

            boolean[] done = {false};
            assertTrue(connector.stopWithCallback(() -> done[0] = true));
            // Moves the paused looper's clock on 300 ms so delayed steps of the stop can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            idleUntil(() -> done[0]);
            assertTrue(done[0]);
            // the callback does not wait for the server's answer to the release
            idleUntil(() -> server.connectCount(101) == 0);
            // The expected order is connecting, connected, stopping, stopped, with no error state
            // between them.
            assertEquals(List.of(Constants.State.CONNECTING, Constants.State.CONNECTED,
                    Constants.State.STOPPING, Constants.State.STOPPED), recorder.states);
            assertFalse(connector.isConnected());
            assertFalse(connector.isVpnRunning());
            assertEquals(0, server.connectCount(101));
        }
    }

    @Test
    public void unreachableServerEndsTheSession() throws Exception {
        connect(); // nothing listens on the line's port
        idleUntil(() -> server.connectCount(101) == 0);
        // The status goes from CONNECTING straight to ERROR, and onConnected never fires.
        assertEquals(List.of(Constants.State.CONNECTING, Constants.State.ERROR), recorder.states);
        assertEquals(0, recorder.connected);
        assertFalse(connector.isVpnRunning());
        assertFalse(LineManager.getInstance().isConnected());
        assertEquals(0, server.connectCount(101));
    }
}
