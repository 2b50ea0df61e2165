// Stand-in for the outside Go mobile proxy library (export.Export, libgojni). It does not speak
// shadowsocks: every start opens a plain SOCKS5 server on 127.0.0.1:localPort that connects
// straight to the asked destination, so the engine's tunnel, liveness checks and stops run for
// real on this machine. fperfTCPClient measures a plain TCP send to host:port; the
// receiving side writes back how many bytes it took.
package export;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

public class Export {
    private static PrintWriter log;
    private static ServerSocket server;
    private static Exception mpxFirstFail;
    private static long wsTimeout;

    public static synchronized void setlogOut(String path) throws Exception {
        finishLog();
        new java.io.File(path).getAbsoluteFile().getParentFile().mkdirs();
        log = new PrintWriter(new FileOutputStream(path, true), true);
    }

    public static synchronized void finishLog() {
        if (log != null) {
            log.close();
            log = null;
        }
    }

    private static synchronized void log(String msg) {
        if (log != null) log.println(System.currentTimeMillis() + " " + msg);
    }

    public static Exception getMPXFirstConnectionFailException() {
        return mpxFirstFail;
    }

    public static void setWSTimeout(long ms) {
        wsTimeout = ms;
    }

    /**
     * Only localPort is used here; host, url, user, port, method, pwd, mode and verbose are
     * ignored, and the setWSTimeout value is only written to the log. No remote server is
     * contacted at start, so a wrong address or password never fails in this stub.
     */
    public static void startWebsocketMpx(String host, String url, String user, long port, String method, String pwd, long localPort, long mode, boolean verbose) throws Exception {
        log("startWebsocketMpx " + host + ":" + port + url + " timeout " + wsTimeout);
        try {
            listen(localPort);
        } catch (Exception e) {
            if (mpxFirstFail == null) mpxFirstFail = e;
            throw e;
        }
    }

    public static void startWebsocket(String host, String url, String user, long port, String method, String pwd, long localPort, boolean verbose) throws Exception {
        log("startWebsocket " + host + ":" + port + url);
        listen(localPort);
    }

    public static void startTCPUDP(String host, long port, String method, String pwd, long localPort, boolean verbose) throws Exception {
        log("startTCPUDP " + host + ":" + port + " " + method);
        listen(localPort);
    }

    public static void stopWebsocketMpx() {
        close("stopWebsocketMpx");
    }

    public static void stopWebsocket() {
        close("stopWebsocket");
    }

    public static void stopTCPUDP() {
        close("stopTCPUDP");
    }

    private static synchronized void listen(long localPort) throws Exception {
        close("restart");
        ServerSocket ss = new ServerSocket();
        try {
            ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), (int) localPort));
        } catch (IOException e) {
            ss.close();
            throw new Exception("listen tcp 127.0.0.1:" + localPort + ": bind: address already in use");
        }
        server = ss;
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket client = ss.accept();
                    Thread c = new Thread(() -> relay(client), "socks-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    break;
                }
            }
        }, "socks-server");
        t.setDaemon(true);
        t.start();
    }

    private static synchronized void close(String why) {
        log(why);
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            server = null;
        }
    }

    /** SOCKS5, no auth, CONNECT only. */
    private static void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            byte[] head = readN(in, 2);
            readN(in, head[1] & 0xff);
            out.write(new byte[]{5, 0});
            byte[] req = readN(in, 4);
            String host;
            switch (req[3]) {
                case 1: host = InetAddress.getByAddress(readN(in, 4)).getHostAddress(); break;
                case 4: host = InetAddress.getByAddress(readN(in, 16)).getHostAddress(); break;
                default: host = new String(readN(in, readN(in, 1)[0] & 0xff), "US-ASCII");
            }
            int port = ByteBuffer.wrap(readN(in, 2)).getShort() & 0xffff;
            Socket remote;
            try {
                remote = new Socket(host, port);
            } catch (IOException e) {
                out.write(new byte[]{5, 5, 0, 1, 0, 0, 0, 0, 0, 0});
                return;
            }
            log("connect " + host + ":" + port);
            try (Socket r = remote) {
                out.write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
                Thread up = new Thread(() -> pipe(in, r), "socks-up");
                up.setDaemon(true);
                up.start();
                pipe(r.getInputStream(), out);
            }
        } catch (IOException ignored) {
        }
    }

    private static void pipe(InputStream in, Object to) {
        try {
            OutputStream out = to instanceof Socket ? ((Socket) to).getOutputStream() : (OutputStream) to;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
            if (to instanceof Socket) ((Socket) to).shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) throw new IOException("eof");
            off += r;
        }
        return b;
    }

    /** Sends for duration seconds to "host:port"; what was received is the count the other side writes back after the send ends. */
    public static TcpResult fperfTCPClient(String address, long duration) throws Exception {
        int i = address.lastIndexOf(':');
        long start = System.currentTimeMillis();
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(address.substring(0, i), Integer.parseInt(address.substring(i + 1))), 10000);
            int rtt = (int) (System.currentTimeMillis() - start);
            long[] recv = new long[1];
            Thread reader = new Thread(() -> {
                try {
                    recv[0] = new java.io.DataInputStream(s.getInputStream()).readLong();
                } catch (IOException ignored) {
                }
            }, "fperf-recv");
            reader.setDaemon(true);
            reader.start();
            OutputStream out = s.getOutputStream();
            byte[] buf = new byte[16384];
            long sent = 0;
            long end = System.currentTimeMillis() + duration * 1000;
            try {
                while (System.currentTimeMillis() < end) {
                    out.write(buf);
                    sent += buf.length;
                }
                s.shutdownOutput();
            } catch (IOException ignored) {
            }
            reader.join(2000);
            return new TcpResult((int) duration, rtt, recv[0] * 8, sent * 8);
        }
    }
}
