/*
 * Serves a filesystem-namespace local socket at stat_path under Constants.Path.BASE, through which
 * a client pushes cumulative traffic counters. Each accepted connection carries one 16-byte
 * message: two little-endian 64-bit values, the upload total and then the download total. These
 * are passed to TrafficInfo, and the client gets one zero byte back before the connection is
 * closed. The loop runs until stopThread clears isRunning and closes the server socket.
 */
package com.dralarex.shadowsocks.trafficstats;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.tordevio.core.log.LogUtils;
import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.ShadowsocksVpnThread;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class TrafficStatsThread extends Thread {

    String TAG = ShadowsocksVpnThread.class.getSimpleName();
    private String PATH = "";
    private LocalServerSocket serverSocket = null;

    /**
     * Cleared by stopThread; once false, initServerSocket refuses to rebuild the socket and the
     * accept loop ends.
     */
    private boolean isRunning = true;

    public TrafficStatsThread() {
        this.PATH = Constants.Path.BASE + "/stat_path";
    }

    @Override
    public void run() {
        // Removes a leftover socket file first, because binding a Unix socket to an existing path
        // fails.
        new File(this.PATH).delete();
        if (!this.initServerSocket()) {
            return;
        }
        while (isRunning) {
            try {

                if (this.serverSocket != null) {
                    LocalSocket localSocket = this.serverSocket.accept();
                    this.handleLocalSocket(localSocket);
                }
            } catch (Exception e) {
                // After an accept error the server socket is rebuilt; the result is ignored, and
                // serverSocket keeps its previous value if rebuilding fails.
                LogUtils.e("Error when accept socket " + e.getMessage());
                this.initServerSocket();
            }
        }
    }

    public void stopThread() {
        isRunning = false;
        this.closeServerSocket();
    }

    private void closeServerSocket() {
        if (this.serverSocket != null) {
            try {
                this.serverSocket.close();
            } catch (Exception ignored) {
            }

            this.serverSocket = null;
        }
    }

    private void handleLocalSocket(LocalSocket localSocket) {
        try {
            InputStream inputStream = localSocket.getInputStream();
            OutputStream outputStream = localSocket.getOutputStream();
            // Two 8-byte longs, the upload total and the download total.
            int expectedLength = 8 + 8;
            byte[] mEvent = new byte[expectedLength];
            int readSize = inputStream.read(mEvent);

            // A single read must deliver all 16 bytes. A short read is logged as an error, no
            // counters are updated and the connection is just closed.
            if (readSize != expectedLength) {
                throw new IOException("Unexpected traffic stat length");
            }
            // Little-endian order: offset 0 holds the upload total and offset 8 the download
            // total.
            ByteBuffer byteBuffer = ByteBuffer.wrap(mEvent).order(ByteOrder.LITTLE_ENDIAN);

            long txTotal = byteBuffer.getLong(0);
            long rxTotal = byteBuffer.getLong(8);

            TrafficInfo.getInstance().update(txTotal, rxTotal);
            // A single zero byte acknowledges the message, sent only after TrafficInfo has been
            // updated.
            outputStream.write(0);
            outputStream.flush();
            this.closeQuietly(inputStream);
            this.closeQuietly(outputStream);
        } catch (Exception e) {
            LogUtils.e("handleLocalSocket() Error when recv traffic stat" + e.getMessage());
        } finally {
            try {
                // The finally block closes the connection on both success and error, so each
                // accept serves exactly one message.
                localSocket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds a plain LocalSocket to PATH and wraps its file descriptor as the listening server
     * socket. On an IOException it returns false and leaves serverSocket unchanged; at startup a
     * false result ends run at once.
     */
    private boolean initServerSocket() {
        if (!isRunning) {
            return false;
        }
        try {
            final LocalSocket localSocket = new LocalSocket();
            localSocket.bind(new LocalSocketAddress(PATH, LocalSocketAddress.Namespace.FILESYSTEM));
            serverSocket = new LocalServerSocket(localSocket.getFileDescriptor());
            return true;
        } catch (IOException e) {

            return false;
        }
    }
}
