/*
 * Base class for an HTTP request over HttpURLConnection. Subclasses choose the method and body,
 * while this class holds the URL and headers, opens the connection, applies HttpConfig settings
 * and writes the entity. HttpExecutor calls getHttpConnection first, then flush for POST bodies.
 * The opened connection is kept in a field so printHeaders can read its request properties. The
 * inner TlsSocketFactory limits each SSL socket it creates to TLS 1.1 and 1.2.
 */
package com.netease.urs.android.http;

import com.netease.urs.android.http.message.AbstractHttpMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * 发送一个http请求
 *
 */
public abstract class HttpRequest extends AbstractHttpMessage implements HttpTransport {

    private URL url;
    private HttpURLConnection conn;
    /**
     * Starts true, so in practice HttpConfig.isPrintHeaders decides whether headers print.
     */
    private boolean printHeaders = true;

    public HttpRequest() {
    }

    public HttpRequest(URL url) {
        this.url = url;
    }

    /**
     * @param urlString http://localhost:8080
     * @throws MalformedURLException
     */
    public HttpRequest(String urlString) throws MalformedURLException {
        this.url = new URL(urlString);
    }

    public HttpRequest enableHeaderPrint() {
        printHeaders = true;
        return this;
    }

    /**
     * Does nothing, and isAborted always returns false, so a request cannot be cancelled through
     * this class.
     */
    @Override
    public void abort() throws UnsupportedOperationException {

    }

    @Override
    public boolean isAborted() {
        return false;
    }

    /**
     * Adds each header in list order through the inherited addHeader. A null list does nothing.
     */
    public void addHeaders(List<Header> headers) {
        if (headers == null) {
            return;
        }
        for (Header h : headers) {
            addHeader(h);
        }
    }

    public HttpEntity getEntity() {
        return null;
    }

    /**
     * 冲刷数据到输出流
     */
    public void flush(OutputStream out) throws IOException {
        // getEntity is called twice, so an override must return the same entity both times. With
        // null, nothing is written. Closing the stream is left to the caller.
        if (this.getEntity() != null) {
            this.getEntity().writeTo(out);
        }
    }

    @Override
    public abstract HttpMethod getMethod();

    protected void applyHttpConfig(HttpURLConnection conn, HttpConfig config) {
        if (config == null) {
            return;
        }
        // 是否跟随重定向
        conn.setInstanceFollowRedirects(config.isFollowRedirects());
        conn.setConnectTimeout(config.getConnectTimeout());
        conn.setReadTimeout(config.getReadTimeout());
        conn.setUseCaches(config.isUseCaches());

        // 安全验证
        if (conn instanceof HttpsURLConnection && config.getTrustManager() != null) {
            final HttpsURLConnection c = (HttpsURLConnection) conn;
            try {
                final SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers and a null random source make the context use its defaults: no
                // client certificate and the platform's secure random.
                sslContext.init(null, new TrustManager[] { config.getTrustManager() }, null);
                c.setSSLSocketFactory(sslContext.getSocketFactory());

                // 验证hostname
                final HostnameVerifier defaultVerifier = c.getHostnameVerifier();
                final HostnameChecker checker = config.getHostnameVerifier();
                if (checker != null) {
                    c.setHostnameVerifier(new HostnameVerifier() {

                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return checker.verify(defaultVerifier, hostname, session);
                        }
                    });
                }
            } catch (NoSuchAlgorithmException e) {
                // Both security failures are rethrown as HttpSslException, wrapping the original.
                throw new HttpSslException(e);
            } catch (KeyManagementException e) {
                throw new HttpSslException(e);
            }
        }
        if (config.isKeepAlive()) {
            // 在一个TCP连接中进行多个HTTP请求（keep-alive），可以减少TCP连接建立时间，节省网络资源。
            conn.addRequestProperty("Connection", "keep-alive");
        }
    }

    @Override
    public HttpURLConnection getHttpConnection(HttpConfig config) throws IOException {
        // Checks run in order, each before any connection opens: a missing URL, then a URL that is
        // not a valid URI, then a scheme other than http or https, matched ignoring case.
        if (this.url == null) {
            throw new HttpIOException("url is empty");
        }
        if (config == null) {
            config = new HttpConfig();
        }
        String scheme = null;

        try {
            scheme = this.url.toURI().getScheme();
        } catch (URISyntaxException e) {
            throw new HttpIOException("url is invalid:" + url, e);
        }
        if ("https".equalsIgnoreCase(scheme)) {
            conn = (HttpsURLConnection) this.url.openConnection();
        } else if ("http".equalsIgnoreCase(scheme)) {
            conn = (HttpURLConnection) this.url.openConnection();
        } else {
            throw new UnsupportedOperationException("Unsupported http scheme:" + url);
        }
        // setRequestMethod must run before connecting. It throws ProtocolException for a verb
        // HttpURLConnection does not accept.
        conn.setRequestMethod(getMethod().name);
        applyHttpConfig(conn, config);

        // Headers are applied after the config, so a header named Connection replaces the
        // keep-alive value set there. Because setRequestProperty overwrites, a later header with
        // the same name replaces an earlier one.
        List<Header> headers = this.getAllHeaders();
        if (headers != null) {
            for (Header h : headers) {
                conn.setRequestProperty(h.getName(), h.getValue());
            }
        }
        if (config.isPrintHeaders()) {
            printHeaders();
        }
        // The connection is returned unconnected. The caller's body write or response read
        // performs the actual connect.
        return this.conn;
    }

    /**
     * Prints each request property as name=list on its own line. It needs conn and must run before
     * connecting, because getRequestProperties throws IllegalStateException after that.
     */
    void printHeaders() {
        if (!printHeaders) {
            return;
        }
        Map<String, List<String>> headers = conn.getRequestProperties();
        if (headers == null) {
            System.out.println("No Request Headers");
            return;
        }
        Set<Map.Entry<String, List<String>>> entrySet = headers.entrySet();
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : entrySet) {
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue() == null ? "" : entry.getValue());
            builder.append("\n");
        }
        System.out.println(builder.toString());
    }

    @Override
    public URL getURL() {
        return this.url;
    }

    public void setURL(URL url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "[" + getMethod() + "]" + url;
    }

    /**
     * Wraps a TLS socket factory built from the given managers. Every socket it creates passes
     * through enableTls before it is returned.
     */
    class TlsSocketFactory extends SSLSocketFactory {

        private SSLSocketFactory delegate;

        public TlsSocketFactory(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random)
                throws KeyManagementException, NoSuchAlgorithmException {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, trustManagers, random);
            delegate = sslContext.getSocketFactory();
        }

        private Socket enableTls(Socket socket) {
            // Null or non-SSL sockets are returned untouched. SSL sockets get only TLS 1.1 and 1.2
            // enabled, and setEnabledProtocols throws IllegalArgumentException if either is
            // unsupported.
            if (socket != null && (socket instanceof SSLSocket)) {
                ((SSLSocket) socket).setEnabledProtocols(new String[] { "TLSv1.1", "TLSv1.2" });
            }
            return socket;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return enableTls(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
                throws IOException, UnknownHostException {
            return enableTls(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return enableTls(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
                throws IOException {
            return enableTls(delegate.createSocket(address, port, localAddress, localPort));
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // Layers TLS over the existing socket s. autoClose decides whether closing the TLS
            // socket also closes s.
            return enableTls(delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public String[] getDefaultCipherSuites() {
            // Cipher suite lists come straight from the wrapped factory; only the protocols are
            // changed.
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }
    }

}
