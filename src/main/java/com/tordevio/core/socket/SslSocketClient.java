/*
 * TLS variant of SocketClient that replaces only socket creation. The server certificate is
 * checked against a BKS keystore loaded from an Android raw resource, and the host name is then
 * checked as well. setKeystore must be called before connect, because the password is read when
 * the socket is created.
 */
package com.tordevio.core.socket;

import android.content.Context;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class SslSocketClient extends SocketClient {

	private static final String PROTOCOL_TLS = "TLS";
	
	private static final String TRUST_FACTORY_X509 = "X509";

	private static final String KEYSTORE_BKS = "BKS";
	
	private int keystoreResId;
	
	private String keystorePassword;
	
	public SslSocketClient(String host, int port, int timeout) {
		super(host, port, timeout);
	}

	public SslSocketClient(String host, int port, int timeout, SocketListener listener) {
		super(host, port, timeout, listener);
	}

	@Override
	protected void createSocket2(Context context) throws Exception {
		SSLContext sslContext = SSLContext.getInstance(PROTOCOL_TLS);
		
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.
				                                  getInstance(TRUST_FACTORY_X509);
		
		
		KeyStore keyStore = KeyStore.getInstance(KEYSTORE_BKS);
		keyStore.load(context.getResources().openRawResource(keystoreResId), 
				keystorePassword.toCharArray());
		
		trustManagerFactory.init(keyStore);
		// The keystore serves only as trust material; no key managers are passed, so no client
		// certificate is offered.
		sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
		
		socket = sslContext.getSocketFactory().createSocket(host, port);
		socket.setReceiveBufferSize(receiveBufferSize);
		// Here timeout bounds each read, while createSocket(host, port) connects without a
		// timeout.
		socket.setSoTimeout(timeout);
		
		((SSLSocket) socket).startHandshake();
		
		SSLSession session = ((SSLSocket) socket).getSession();
		// The handshake does not check that the certificate names host, so the default hostname
		// verifier does, and the socket is closed on a mismatch.
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)) {
			socket.close();
			throw new SSLPeerUnverifiedException("Certificate does not match host " + host);
		}
	}
	
	public void setKeystore(int resId, String password) {
		this.keystoreResId = resId;
		this.keystorePassword = password;
	}
}
