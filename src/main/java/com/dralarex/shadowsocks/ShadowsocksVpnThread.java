/*
 * Runs a Unix-domain server on a socket file under the data directory. Each accepted connection
 * carries one socket fd from a native helper, which the VPN service protects so its traffic
 * bypasses the tun. The loop runs until stopThread clears the flag and closes the server socket.
 */
package com.dralarex.shadowsocks;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.ParcelFileDescriptor;

import com.tordevio.core.log.LogUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves BASE/protect_path: the native helpers send each socket they open here as an ancillary fd,
 * the service protects it from the VPN and answers one byte, 0 for done, 1 for failed.
 */
public class ShadowsocksVpnThread extends Thread {
    /**
     * Built when the thread object is created, so Constants.Path.BASE must already be set.
     */
    private final String path = Constants.Path.BASE + "/protect_path";
    private final ShadowsocksVpnService service;
    private volatile boolean isRunning = true;
    private LocalServerSocket serverSocket;

    public ShadowsocksVpnThread(ShadowsocksVpnService service) {
        super("ShadowsocksVpnThread");
        this.service = service;
    }

    @Override
    public void run() {
        // A socket file left from an earlier run would make the bind fail, so it is removed first.
        new File(path).delete();
        try {
            LocalSocket localSocket = new LocalSocket();
            localSocket.bind(new LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM));
            // The server socket is built on the already bound fd, so it listens on the filesystem
            // path rather than in the abstract namespace.
            serverSocket = new LocalServerSocket(localSocket.getFileDescriptor());
        } catch (IOException e) {
            LogUtils.e("protect socket bind => " + e);
            return;
        }
        while (isRunning) {
            try (LocalSocket socket = serverSocket.accept()) {
                InputStream input = socket.getInputStream();
                OutputStream output = socket.getOutputStream();
                // The byte itself is ignored, but the read has to happen before
                // getAncillaryFileDescriptors returns the fds that came with it.
                input.read();
                FileDescriptor[] fds = socket.getAncillaryFileDescriptors();
                boolean ret = false;
                if (fds != null && fds.length > 0) {
                    // protect works on a duplicate of the first fd; try-with-resources closes the
                    // duplicate afterwards.
                    try (ParcelFileDescriptor pfd = ParcelFileDescriptor.dup(fds[0])) {
                        ret = service.protect(pfd.getFd());
                    }
                    // All received fds, including any beyond the first, are closed, since this
                    // process got its own copies of them.
                    for (FileDescriptor fd : fds) {
                        android.system.Os.close(fd);
                    }
                }
                // A connection without an fd is answered 1, as is a failed protect.
                output.write(ret ? 0 : 1);
            } catch (Exception e) {
                // After stopThread, the error raised by the closed server socket is expected and
                // not logged.
                if (isRunning) LogUtils.e("protect => " + e);
            }
        }
    }

    /**
     * The flag is cleared before the close, so the loop sees it as soon as accept is interrupted.
     */
    public void stopThread() {
        isRunning = false;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
    }
}
