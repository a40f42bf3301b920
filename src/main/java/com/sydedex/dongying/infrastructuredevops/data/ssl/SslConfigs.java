/*
 * getSslSettings builds TLS settings ready for OkHttp from the platform's default trust store. It
 * finds the default X509 trust manager, creates a TLS socket factory backed by it, and returns
 * both together in an SSLSettings holder.
 */
package com.sydedex.dongying.infrastructuredevops.data.ssl;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 网络请求的 SSL 配置：使用系统默认的受信任证书
 */
public final class SslConfigs {

    public static final class SSLSettings {
        public SSLSocketFactory sslSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SSLSettings getSslSettings() {
        SSLSettings settings = new SSLSettings();
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    // If several X509 managers are returned, the last one wins.
                    settings.trustManager = (X509TrustManager) trustManager;
                }
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{settings.trustManager}, null);
            settings.sslSocketFactory = context.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settings;
    }
}
