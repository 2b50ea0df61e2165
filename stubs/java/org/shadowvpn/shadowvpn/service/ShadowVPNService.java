package org.shadowvpn.shadowvpn.service;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for the GTS tunnel service of the outside engine (org.shadowvpn.shadowvpn, not
 * available here). It takes the session settings from the start intent, opens a TCP session to
 * extra_vpn_server_ip:extra_vpn_port and reports the states the app knows (1 connecting,
 * 2 connected, 3 stopping, 4 stopped, 5 error, 6 dead when the server ends the session) to the
 * one listener set with f(). It carries no traffic.
 */
public class ShadowVPNService extends VpnService {

    private static final int CONNECTING = 1, CONNECTED = 2, STOPPING = 3, STOPPED = 4, ERROR = 5, DEAD = 6;

    /** Status listener; called off the main thread. */
    public interface a_2 {
        void onProcessChanged(String log);

        void onStatusChanged(int status);
    }

    /** Binder handed to clients; a() is the service itself. */
    public class c_2 extends Binder {
        public ShadowVPNService a() {
            return ShadowVPNService.this;
        }
    }

    private final c_2 binder = new c_2();
    private volatile a_2 listener;
    private volatile boolean running;
    private Socket session;

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !intent.hasExtra("extra_vpn_server_ip")) {
            return START_NOT_STICKY;
        }
        String host = intent.getStringExtra("extra_vpn_server_ip");
        int port = intent.getIntExtra("extra_vpn_port", 0);
        synchronized (this) {
            if (running) {
                return START_NOT_STICKY;
            }
            running = true;
        }
        report(CONNECTING);
        new Thread(() -> open(host, port), "gts-session").start();
        return START_NOT_STICKY;
    }

    private void open(String host, int port) {
        Socket socket = new Socket();
        try {
            if (host == null || host.isEmpty() || port <= 0 || port > 65535) {
                throw new IOException("incomplete config " + host + ":" + port);
            }
            log("connecting " + host + ":" + port);
            socket.connect(new InetSocketAddress(host, port), 5000);
            synchronized (this) {
                if (!running) {
                    socket.close();
                    return;
                }
                session = socket;
            }
        } catch (IOException e) {
            log("connect failed: " + e.getMessage());
            close(socket);
            running = false;
            report(ERROR);
            return;
        }
        report(CONNECTED);
        try {
            InputStream in = socket.getInputStream();
            while (in.read(new byte[512]) >= 0) {
                // the stand-in carries no traffic; it only watches the session
            }
        } catch (IOException ignored) {
        }
        synchronized (this) {
            if (session != socket) {
                return; // stopped by i()
            }
            session = null;
            running = false;
        }
        close(socket);
        log("session closed by server");
        report(DEAD);
    }

    /** Sets the status listener. */
    public void f(a_2 listener) {
        this.listener = listener;
    }

    /** Whether a session is started and not yet stopped. */
    public boolean d() {
        return running;
    }

    /** Stops the session. */
    public void i() {
        Socket socket;
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            socket = session;
            session = null;
        }
        report(STOPPING);
        close(socket);
        report(STOPPED);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        i();
        super.onDestroy();
    }

    private void report(int status) {
        a_2 l = listener;
        if (l != null) {
            l.onStatusChanged(status);
        }
    }

    private void log(String msg) {
        a_2 l = listener;
        if (l != null) {
            l.onProcessChanged(msg);
        }
    }

    private static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
