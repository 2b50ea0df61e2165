/*
 * Carries LocalSocket and LocalServerSocket over JDK unix domain channels. The server side never
 * receives a path directly. Code binds a LocalSocket, takes its FileDescriptor and builds the
 * LocalServerSocket from that descriptor, so BOUND links each handed-out descriptor to the bound
 * path for the constructor to find. accept puts every accepted channel into the shadow of a new
 * LocalSocket.
 */
package com.dralarex.shadowsocks;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for Android's filesystem unix sockets under Robolectric (whose libcore has no socket
 * calls): LocalSocket and LocalServerSocket run on the JDK's unix domain channels. No ancillary
 * file descriptors.
 */
public class ShadowLocalSockets {
    /**
     * Keyed by descriptor identity, and an entry drops once its descriptor is unreachable. Each
     * access synchronizes on the map, since WeakHashMap is not thread-safe.
     */
    private static final Map<FileDescriptor, String> BOUND = new WeakHashMap<>();

    @Implements(LocalSocket.class)
    public static class ShadowLocalSocket {
        private String boundPath;
        private SocketChannel channel;

        @Implementation
        protected void bind(LocalSocketAddress address) {
            // Only records the path; no socket file exists until a server constructor binds it.
            boundPath = address.getName();
        }

        @Implementation
        protected FileDescriptor getFileDescriptor() {
            // Every call returns a new descriptor that serves only as a map key. It maps to null
            // if bind was never called.
            FileDescriptor fd = new FileDescriptor();
            synchronized (BOUND) {
                BOUND.put(fd, boundPath);
            }
            return fd;
        }

        @Implementation
        protected void connect(LocalSocketAddress address) throws IOException {
            // Throws IOException when nothing is listening at the path.
            channel = SocketChannel.open(UnixDomainSocketAddress.of(address.getName()));
        }

        @Implementation
        protected InputStream getInputStream() {
            // Both streams wrap the channel set by connect or accept, so one of those must come
            // first.
            return Channels.newInputStream(channel);
        }

        @Implementation
        protected OutputStream getOutputStream() {
            return Channels.newOutputStream(channel);
        }

        @Implementation
        protected FileDescriptor[] getAncillaryFileDescriptors() {
            return null;
        }

        @Implementation
        protected void close() throws IOException {
            // The null check lets a socket that never connected be closed.
            if (channel != null) channel.close();
        }
    }

    @Implements(LocalServerSocket.class)
    public static class ShadowLocalServerSocket {
        private ServerSocketChannel server;

        @Implementation
        protected void __constructor__(FileDescriptor fd) throws IOException {
            String path;
            synchronized (BOUND) {
                path = BOUND.get(fd);
            }
            // Binding creates the socket file, and it fails if a file already exists at that path.
            server = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(path));
        }

        @Implementation
        protected LocalSocket accept() throws IOException {
            // Blocks until a client connects, then hands the channel to a new LocalSocket.
            SocketChannel c = server.accept();
            LocalSocket socket = new LocalSocket();
            ((ShadowLocalSocket) Shadow.extract(socket)).channel = c;
            return socket;
        }

        @Implementation
        protected void close() throws IOException {
            server.close();
        }
    }
}
