/*
 * Runs SocketClient against real TCP servers on localhost. On success onConnected fires and then
 * onReceive gets the bytes the peer sends; on a refused connection onError fires. The client works
 * on the pool set before connect, so the test thread only waits on latches with 5 s limits.
 */
package com.tordevio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordevio.core.socket.AbstractSocketListener;
import com.tordevio.core.socket.SocketClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class SocketClientTest {
    /**
     * A cached pool per test instance, given to every client before it connects.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    @Test
    public void connectsAndReportsReceivedBytes() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            CountDownLatch connected = new CountDownLatch(1);
            CountDownLatch received = new CountDownLatch(1);
            StringBuilder data = new StringBuilder();
            SocketClient client = new SocketClient("localhost", server.getLocalPort(), 2000, new AbstractSocketListener("t") {
                @Override
                public void onConnected() {
                    connected.countDown();
                }

                @Override
                public void onReceive(byte[] bytes, int offset, int size) {
                    // The latch opens on the first onReceive, so the equality check below expects
                    // all four bytes in one call.
                    data.append(new String(bytes, offset, size, StandardCharsets.UTF_8));
                    received.countDown();
                }
            });
            client.setExecutor(executor);
            client.connect(null);
            // The test thread accepts while the client connects on the pool.
            try (Socket peer = server.accept()) {
                assertTrue(connected.await(5, TimeUnit.SECONDS));
                OutputStream out = peer.getOutputStream();
                out.write("ping".getBytes(StandardCharsets.UTF_8));
                out.flush();
                assertTrue(received.await(5, TimeUnit.SECONDS));
                assertEquals("ping", data.toString());
            }
            client.close();
        }
    }

    @Test
    public void reportsARefusedConnection() throws Exception {
        int port;
        // Binds an ephemeral port and closes it at once, so nothing listens there and the connect
        // is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        CountDownLatch failed = new CountDownLatch(1);
        SocketClient client = new SocketClient("localhost", port, 2000, new AbstractSocketListener("t") {
            @Override
            public void onError(Throwable e) {
                failed.countDown();
            }
        });
        client.setExecutor(executor);
        client.connect(null);
        assertTrue(failed.await(5, TimeUnit.SECONDS));
    }
}
