/*
 * Builds a TLS socket factory whose trust manager accepts only the certificate read from the first
 * input stream, and closes that stream after parsing. Every failure is printed and turns into a
 * null return, including an empty argument list, which fails on certificates[0].
 */
package com.sydedex.dongying.infrastructuredevops.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class SslUtils {
    /**
     * 创建只信任给定证书的 SSLSocketFactory（只使用第一个证书）
     *
     * @param certificates 证书输入流
     * @return SSLSocketFactory 安全的链接套接字工厂，失败时为 null
     */
    public static SSLSocketFactory newSslSocketFactory(InputStream... certificates) {
        try {
            // 创建x.509证书
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // 创建证书存储器，封装了受信任的证书
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store; entries cannot be set on a KeyStore that
            // was never loaded.
            keyStore.load(null);
            // The bounds make the loop run exactly once, and the entry is stored under alias 0.
            for (int i = 0; i <= 0; i++) {
                InputStream certificate = certificates[0];
                // 从证书输入流读取证书，保存到certificateAlias
                String certificateAlias = Integer.toString(0);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                try {
                    if (certificate != null) {
                        certificate.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Create a tlsContext that trusts the ca_certs in our KeyStore.
            SSLContext tlsContext = SSLContext.getInstance("TLS");
            // A trust manager from the platform's default algorithm, initialised with this store,
            // treats its single entry as the only trusted anchor.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // 使用keyStore中的证书初始化信任管理器
            trustManagerFactory.init(keyStore);
            // 以信任管理器初始化tlsContext
            tlsContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            // No key managers were passed to init, so this factory presents no client certificate.
            return tlsContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
