/*
 * SSLSocketFactory decorator: every socket the delegate makes passes through enableTls before it
 * is returned. Cipher suites and socket creation are otherwise left to the delegate.
 */
package com.brivotra.shadowsocks.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps a factory so every socket it makes has TLSv1.1 and TLSv1.2 enabled where supported (older
 * platforms leave them off by default).
 */
public class CompatSocketFactory extends SSLSocketFactory {
    /**
     * Protocols added on top of whatever the delegate already enables.
     */
    private static final List<String> TLS_PROTOCOLS = Arrays.asList("TLSv1.1", "TLSv1.2");
    private final SSLSocketFactory delegate;

    public CompatSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Keeps the protocols already enabled and adds each listed one that is missing but supported.
     * For example, enabled [TLSv1] with support for TLSv1 to TLSv1.2 becomes [TLSv1, TLSv1.1,
     * TLSv1.2]. Sockets that are not SSL come back unchanged.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>(Arrays.asList(ssl.getEnabledProtocols()));
            for (String p : TLS_PROTOCOLS) {
                // Only supported protocols are added, because setEnabledProtocols rejects unknown
                // names with IllegalArgumentException.
                if (!protocols.contains(p) && Arrays.asList(ssl.getSupportedProtocols()).contains(p)) {
                    protocols.add(p);
                }
            }
            // The order is kept: the existing protocols first, then the added ones in list order.
            ssl.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // The layered form wraps the existing socket s; the protocols are widened on the returned
        // SSL socket.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket() throws IOException {
        // An unconnected socket is widened too, before the caller connects it.
        return enableTls(delegate.createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
