/*
 * Hostname check that defers to the verifier supplied by the caller, or to the HttpsURLConnection
 * default when none is given.
 */
package com.netease.loginapi.http.security;

import com.netease.urs.android.http.HostnameChecker;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 按系统规则验证hostname
 */
public class DefaultHostnameVerifier implements HostnameChecker {

    @Override
    public boolean verify(HostnameVerifier defaultChecker, String hostname, SSLSession session) {
        // The fallback keeps a check in place even when the caller passes null.
        HostnameVerifier verifier = defaultChecker != null ? defaultChecker
                : HttpsURLConnection.getDefaultHostnameVerifier();
        return verifier.verify(hostname, session);
    }
}
