/*
 * Loads the platform's default trust managers once, when the class initializes.
 * installDefaultTrust builds a TLS context from them and sets its socket factory as the default
 * for HttpsURLConnection.
 */
package com.talsavia.pdk.api;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

final class SslConfig {
	private static TrustManager[] trustManagers;
	final static HostnameVerifier hostnameVerifier =  HttpsURLConnection.getDefaultHostnameVerifier();
    
	static {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's default trusted certificates.
			factory.init((KeyStore) null);
			trustManagers = factory.getTrustManagers();
		} catch (Exception e) {
			e.printStackTrace();
			// If loading fails, trustManagers is null, and SSLContext.init then falls back to its
			// own default trust managers.
			trustManagers = null;
		}
	}

	public static void installDefaultTrust() {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagers, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
