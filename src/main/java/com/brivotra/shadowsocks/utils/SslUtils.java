/*
 * Builds TLS socket factories together with the X509TrustManager they use, and returns both as an
 * SslSetup pair. createSocketFactory can trust caller-supplied CA certificates on top of the
 * system store, through FallbackTrustManager. It can also present a client key from a BKS key
 * store, and with no CAs it uses the system store alone. createAssetSocketFactory instead trusts
 * only certificates read from a bundled asset, and wraps the factory on devices below Lollipop.
 * The private helpers turn streams into key and trust managers and return null on failure, which
 * callers treat the same as "not supplied".
 */
package com.brivotra.shadowsocks.utils;

import android.content.Context;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.DeviceUtils;
import com.tordevio.core.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtils {

    /**
     * A null or empty caIns means system trust only. A null bks or passphrase means no client key,
     * because prepareKeyManagers then returns null.
     */
    public static SslSetup createSocketFactory(InputStream[] caIns, InputStream bks, String passphrase) {
        SslSetup setup = new SslSetup();

        try {
            LogUtils.w("getSslSocketFactory start..." + Boolean.toString((bks) != null));
            TrustManager[] trustManagers = prepareTrustManagers(caIns);
            KeyManager[] keyManagers = prepareKeyManagers(bks, passphrase);

            if (keyManagers != null && keyManagers.length > 0) {
                LogUtils.w("getSslSocketFactory " + Integer.toString(keyManagers.length));
            } else {
                LogUtils.w("getSslSocketFactory keyManagers==null");
            }

            X509TrustManager chosenManager;
            // If parsing the CAs failed, prepareTrustManagers returned null, so this falls through
            // to the system-only branch exactly as when no CAs were passed.
            if (trustManagers != null) {
                chosenManager = new FallbackTrustManager(findX509TrustManager(trustManagers));
            } else {
                // No custom CA given: rely on the system trust store
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                chosenManager = findX509TrustManager(tmf.getTrustManagers());
            }
            // The same trust manager instance goes into the factory and into the returned setup,
            // so both check certificates the same way.
            SSLSocketFactory sslSocketFactory = new TlsSocketFactory(keyManagers, new TrustManager[]{chosenManager}, null);
            setup.socketFactory = sslSocketFactory;
            setup.trustManager = chosenManager;
        } catch (NoSuchAlgorithmException e) {
            LogUtils.w("NoSuchAlgorithmException...");
            // Algorithm and key store failures, including those from the FallbackTrustManager
            // constructor, are rethrown as the unchecked AssertionError. They propagate out of
            // this method unless a caller catches them.
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            LogUtils.w("KeyManagementException...");
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            LogUtils.w("KeyStoreException...");
            throw new AssertionError(e);
        }
        return setup;
    }

    /**
     * Trusts only the certificates in the bundled asset, not the system store. Any failure is
     * logged and an SslSetup with null fields is returned, so callers must check socketFactory
     * before using it.
     */
    public static SslSetup createAssetSocketFactory(Context context) {
        SslSetup ret = new SslSetup();
        InputStream assetCaIs = null;
        try {
            assetCaIs = context.getAssets().open("help.html");
            CertificateFactory caFactory = CertificateFactory.getInstance("X.509");
            KeyStore caKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            caKeyStore.load(null, null);
            // The asset may hold several certificates, and each is stored under its index: "0",
            // "1" and so on.
            Collection<? extends Certificate> cas = caFactory.generateCertificates(assetCaIs);
            int ic = 0;
            for (Certificate c : cas) {
                caKeyStore.setCertificateEntry(String.valueOf(ic++), c);
            }

            LogUtils.i("ca size = " + cas.size());
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(caKeyStore);

            TrustManager[] trustManagers = tmf.getTrustManagers();
            // Exactly one X509TrustManager is required, because trustManagers[0] is cast and
            // stored below.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);

            // On devices below Lollipop the platform factory is wrapped in CompatSocketFactory
            // before use.
            if (DeviceUtils.isLollipopOrAbove()) {
                ret.socketFactory = sslContext.getSocketFactory();
            } else {
                ret.socketFactory = new CompatSocketFactory(sslContext.getSocketFactory());
            }

            ret.trustManager = (X509TrustManager) trustManagers[0];
            LogUtils.i("trustManagers size " + trustManagers.length);
        } catch (CertificateException e) {
            LogUtils.e("CertificateException => " + e);
        } catch (Exception e) {
            LogUtils.e("CertificateException => " + e);
        } finally {
            if (assetCaIs != null) {
                IoUtils.closeQuietly(assetCaIs);
            }
        }

        return ret;
    }

    public static class SslSetup {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * Returns the first X509TrustManager in the array, or null if there is none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager tm : trustManagers) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }

    public static boolean isIpv4Address(String s) {
        Pattern pattern = Pattern.compile("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}");
        Matcher matcher = pattern.matcher(s);

        return matcher.matches();
    }

    /**
     * Returns null unless both the stream and the passphrase are given and the BKS store loads.
     * The same passphrase unlocks both the store and its private keys.
     */
    private static KeyManager[] prepareKeyManagers(InputStream bksIs, String passphrase) {
        KeyManager[] keyManagers = null;
        if (bksIs != null && passphrase != null) {
            try {
                KeyStore keyStore = KeyStore.getInstance("BKS");
                keyStore.load(bksIs, passphrase.toCharArray());
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(keyStore, passphrase.toCharArray());
                keyManagers = keyManagerFactory.getKeyManagers();
            } catch (KeyStoreException e) {
                LogUtils.w("prepareKeyManager KeyStoreException...");
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                LogUtils.w("prepareKeyManager NoSuchAlgorithmException...");
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                LogUtils.w("prepareKeyManager UnrecoverableKeyException...");
                e.printStackTrace();
            } catch (CertificateException e) {
                LogUtils.w("prepareKeyManager CertificateException...");
                e.printStackTrace();
            } catch (IOException e) {
                LogUtils.w("prepareKeyManager IOException...");
                e.printStackTrace();
            } catch (Exception e) {
                LogUtils.w("prepareKeyManager Exception...");
                e.printStackTrace();
            }
        }
        return keyManagers;
    }

    /**
     * Returns null for a null or empty array, and on any parse or key store error. Otherwise each
     * stream becomes one trusted entry named by its position, and each stream is closed once it
     * has been read.
     */
    private static TrustManager[] prepareTrustManagers(InputStream... caIs) {
        TrustManager[] trustManagers = null;
        if (caIs == null || caIs.length <= 0) {
            return null;
        }
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);
            int index = 0;
            for (InputStream is : caIs) {
                // generateCertificate reads a single certificate per stream, so a stream holding a
                // whole chain adds only its first certificate.
                keyStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(is));
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        ;
                    }
                }
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            trustManagers = trustManagerFactory.getTrustManagers();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return trustManagers;
    }

    /**
     * Checks server chains against the system trust store first, then against the custom CA set.
     */
    private static class FallbackTrustManager implements X509TrustManager {

        private X509TrustManager systemTrustManager;
        private X509TrustManager customTrustManager;

        public FallbackTrustManager(X509TrustManager customTrustManager)
                throws NoSuchAlgorithmException, KeyStoreException {
            // Initialising with a null KeyStore loads the platform's default trust store, which is
            // always consulted first.
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            this.systemTrustManager = findX509TrustManager(tmf
                    .getTrustManagers());
            this.customTrustManager = customTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] arg0, String arg1)
                throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            try {
                // Only a CertificateException from the system check triggers the custom check. If
                // the custom manager also rejects the chain, its exception reaches the TLS
                // handshake.
                systemTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                customTrustManager.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

    }
}
