/*
 * Mutable settings for HTTP requests: timeouts, charset, redirect, keep-alive and cache flags, an
 * optional TLS trust manager and hostname checker, and extra headers. Setters return this so calls
 * can be chained. newExecutor hands the object to an HttpExecutor, whose requests read it when
 * they open a connection.
 */
package com.netease.urs.android.http;

import com.netease.urs.android.http.message.BasicHttpHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;

/**
 * 用于配置http请求的可变参数
 *
 */

public class HttpConfig {

    private boolean printHeaders = false;
    /**
     * Timeouts are in milliseconds, as HttpURLConnection expects: 5000 for reads and 3000 for
     * connecting.
     */
    private int readTimeout = (int) TimeUnit.SECONDS.toMillis(5);
    private int connectTimeout = (int) TimeUnit.SECONDS.toMillis(3);
    private String charset = "utf-8";
    private boolean followRedirects = true;// HTTP Redirect，服务器告诉浏览器去另外一个地方请求URL，然后收到这个响应时，浏览器自动去请求另外一个URL。默认为跳转
    private boolean keepAlive=true;

    private boolean useCaches = false;

    /**
     * Used only for https URLs. While it is null, the connection keeps the platform's default
     * socket factory and hostname verifier, and the hostname checker is ignored.
     */
    private TrustManager trustManager;
    private HostnameChecker hostnameVerifier;

    /**
     * Created lazily by addHeader. setExtraHeaders replaces the whole list, including headers
     * added earlier.
     */
    private List<Header> extraHeaders;

    public int getReadTimeout() {
        return readTimeout;
    }

    public HttpConfig setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpConfig setHostnameVerifier(HostnameChecker hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
        return this;
    }

    public HttpConfig setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    public HttpConfig addHeader(String name, String value) {
        // The list is created on first use with capacity 5. A list given to setExtraHeaders is
        // appended to in place.
        if (extraHeaders == null) {
            extraHeaders = new ArrayList<>(5);
        }
        extraHeaders.add(new BasicHttpHeader(name, value));
        return this;
    }

    public HttpConfig setExtraHeaders(List<Header> extraHeaders) {
        this.extraHeaders = extraHeaders;
        return this;
    }

    public HttpConfig setTrustManager(TrustManager trustManager) {
        this.trustManager = trustManager;
        return this;
    }

    public HttpConfig setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
        return this;
    }

    public HttpConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }
    public HttpConfig setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public HttpConfig  setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
        return this;
    }

    public HostnameChecker getHostnameVerifier() {
        return hostnameVerifier;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public String getCharset() {
        return charset;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    public HttpConfig enablePrintHeaders() {
        this.printHeaders = true;
        return this;
    }

    public boolean isPrintHeaders() {
        return printHeaders;
    }

    /**
     * Each call makes a new executor that shares this same object, so later setter calls affect it
     * too.
     */
    public HttpExecutor newExecutor() {
        return new HttpExecutor(this);
    }

    public List<Header> getExtraHeaders() {
        return extraHeaders;
    }

    public TrustManager getTrustManager() {
        return trustManager;
    }

}
