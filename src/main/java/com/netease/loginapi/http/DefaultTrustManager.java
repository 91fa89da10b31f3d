/*
 * Checks certificate chains against the platform's default trust store by delegating to the first
 * X509TrustManager that the default TrustManagerFactory yields. The delegate is looked up lazily
 * on first use and cached, so every later check goes straight to it.
 */
package com.netease.loginapi.http;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 使用系统证书库校验服务器证书
 */
public class DefaultTrustManager implements X509TrustManager {
    private X509TrustManager system;

    /**
     * Synchronized so that concurrent first checks build only one delegate; any factory failure is
     * wrapped in CertificateException, which makes the trust check itself fail.
     */
    private synchronized X509TrustManager system() throws CertificateException {
        if (system == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's default trust anchors.
                factory.init((KeyStore) null);
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        system = (X509TrustManager) tm;
                        break;
                    }
                }
            } catch (Exception e) {
                throw new CertificateException(e);
            }
            // Reached when the factory returned no X509 manager; system stays null, so the next
            // call repeats the lookup.
            if (system == null) {
                throw new CertificateException("No X509TrustManager");
            }
        }
        return system;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        system().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        system().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // This method cannot throw a checked exception, so a failed lookup yields an empty issuer
        // list instead.
        try {
            return system().getAcceptedIssuers();
        } catch (CertificateException e) {
            return new X509Certificate[0];
        }
    }
}
