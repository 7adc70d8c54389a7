/*
 * Builds the pooled Apache HttpClient that a download thread uses for a single part. Plain sockets
 * serve http, and https is layered by TlsSocketFactory on the platform's default SSL factory, with
 * its hostname verifier checking the certificate. Each instance owns its own connection pool, so
 * the caller creates it with newInstance, executes requests and closes it when done, as
 * ChunkDownloadThread does in a finally block.
 */
package com.obsatix.app.downloading;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * HTTP client of the download threads (Apache HttpClient): takes the JVM's proxy settings
 * (http.proxyHost/Port) and follows no redirects itself; the callers handle Location.
 */
class DownloadHttpClient {
    /**
     * A connection attempt or a silent read longer than 20 s throws an IOException, which the
     * download thread turns into a failure status.
     */
    private static final RequestConfig CONFIG = RequestConfig.custom().setConnectTimeout(20000)
            .setSocketTimeout(20000).build();

    private final CloseableHttpClient client;

    private DownloadHttpClient(String userAgent) {
        // The library's own TLS factory is left out: the older org.apache.http.conn.ssl classes
        // that Android carries clash with it, so TLS is layered here with the platform's classes.
        Registry<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new TlsSocketFactory()).build();
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(sockets);
        // At most 4 open connections to any one host.
        connections.setDefaultMaxPerRoute(4);
        HttpClientBuilder builder = HttpClientBuilder.create().useSystemProperties()
                .disableRedirectHandling().setConnectionManager(connections).setDefaultRequestConfig(CONFIG);
        if (userAgent != null) {
            builder.setUserAgent(userAgent);
        }
        client = builder.build();
    }

    /**
     * Each call creates a new client and pool, which the caller must close.
     */
    static DownloadHttpClient newInstance(String userAgent) {
        return new DownloadHttpClient(userAgent);
    }

    HttpResponse execute(HttpGet request) throws IOException {
        return client.execute(request);
    }

    /** Closes every connection; calling it again does nothing. */
    void close() {
        try {
            client.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /** TLS on the platform's default SSLSocketFactory and hostname verifier. */
    static final class TlsSocketFactory implements LayeredConnectionSocketFactory {
        /**
         * An unconnected plain socket; TLS is added after the connection is made.
         */
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
                InetSocketAddress local, HttpContext context) throws IOException {
            Socket plain = socket != null ? socket : new Socket();
            if (local != null) {
                plain.bind(local);
            }
            plain.connect(remote, timeout);
            // A socket that is already TLS is returned as it is; any other is wrapped, using the
            // host name, since that is what the certificate is checked against.
            return plain instanceof SSLSocket ? plain : createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
        }

        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // With autoClose true, closing the TLS socket also closes the plain one beneath it.
            SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            // The handshake runs here so the certificate can be checked before any request is
            // sent.
            tls.startHandshake();
            // A certificate that does not match the host closes the socket before the exception is
            // thrown.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, tls.getSession())) {
                tls.close();
                throw new SSLException("certificate does not match " + target);
            }
            return tls;
        }
    }
}
