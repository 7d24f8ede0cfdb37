/*
 * Builds an Apache HttpClient pooling connection manager whose https scheme trusts the
 * certificates of one given keystore, while http uses plain sockets. The pool's limits are left at
 * the library defaults.
 */
package com.cydavan.openapi.common.http.httpclient.pool;

import java.io.File;

import javax.net.ssl.SSLContext;

import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;

/**
 * 连接池管理：创建https连接池
 */
public class PoolManager {

    /**
     * https连接信任keystore中的证书，http不变
     * @param keystorePath Java keystore, opened without a password
     */
    public static PoolingHttpClientConnectionManager createHttpsPoolManager(String keystorePath) throws Exception {
        // The keystore is opened without a password, and a missing file throws here. A server
        // whose certificate chain is not in this store fails the TLS handshake, so the JVM's
        // default trust is not used; in the tests such a call gives null.
        SSLContext sslContext = SSLContexts.custom().loadTrustMaterial(new File(keystorePath)).build();
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new SSLConnectionSocketFactory(sslContext))
                .build();
        return new PoolingHttpClientConnectionManager(registry);
    }
}
