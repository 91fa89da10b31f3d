package com.netease.urs.android.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * hostname验证器
 *
 */
public interface HostnameChecker {

    /**
     * 验证hostname，方法接收两个参数，defaultChecker为系统默认的验证器<br>
     * 返回值为true表示hostname合法，否则表示不合法，{@link HttpsURLConnection}以此为依据<b>拒绝连接</b>
     */
    boolean verify(HostnameVerifier defaultChecker, String hostname, SSLSession session);

}
