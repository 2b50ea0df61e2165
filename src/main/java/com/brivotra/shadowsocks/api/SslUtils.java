/*
 * Builds TLS objects that rely on the platform's default certificate trust store and its default
 * hostname verifier. Any setup failure is rethrown as an unchecked RuntimeException.
 */
package com.brivotra.shadowsocks.api;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * プラットフォーム標準の証明書・ホスト名検証を使う方法を提供します。
 */
public class SslUtils {
    /**
     * プラットフォーム標準の証明書検証を行う{@link SSLSocketFactory}を返します。
     */
    public static SSLSocketFactory getTrustAllSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // A null key manager array means no client certificate is offered, and the
            // SecureRandom seeds the context.
            sslContext.init(null, createTrustAllManagers(), new SecureRandom());

            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * プラットフォーム標準の{@link TrustManager}を作成します。
     */
    private static TrustManager[] createTrustAllManagers() {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the platform's default trusted
            // certificates.
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * プラットフォーム標準の{@link HostnameVerifier}を返します。
     */
    public static HostnameVerifier getDefaultHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
