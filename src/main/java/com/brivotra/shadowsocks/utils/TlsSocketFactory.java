/*
 * Builds an SSLContext for "TLS" and hands its socket factory to CompatSocketFactory, so sockets
 * also get TLSv1.1/1.2 enabled.
 */
package com.brivotra.shadowsocks.utils;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * A "TLS" SSLContext built from the given managers, whose sockets have TLSv1.1/1.2 enabled.
 */
public class TlsSocketFactory extends CompatSocketFactory {

    public TlsSocketFactory(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random)
            throws KeyManagementException, NoSuchAlgorithmException {
        // The context is built in a static helper because the super call must be the constructor's
        // first statement.
        super(createContext(keyManagers, trustManagers, random).getSocketFactory());
    }

    private static SSLContext createContext(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random)
            throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Under JSSE, null key or trust managers or a null random mean the platform defaults; init
        // errors reach the caller.
        context.init(keyManagers, trustManagers, random);
        return context;
    }
}
