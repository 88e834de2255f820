/*
 * Wraps the first X509TrustManager made by the platform's default TrustManagerFactory and forwards
 * every check to it. Client checks, server checks and accepted issuers therefore follow the JVM's
 * standard chain validation against its default trust store.
 */
package com.raltarex.idm.logging;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks the audit server's certificate chain against the JVM's trusted certificates.
 */
public class CertificateTrustManager implements X509TrustManager {

    private final X509TrustManager delegate;

    public CertificateTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the JVM's default trust store.
            tmf.init((KeyStore) null);
            X509TrustManager found = null;
            // Takes the first X509 manager; managers of other kinds are skipped.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    found = (X509TrustManager) tm;
                    break;
                }
            }
            delegate = found;
        } catch (Exception e) {
            // Wrapping lets the constructor declare no checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
