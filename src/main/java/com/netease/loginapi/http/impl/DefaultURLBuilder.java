/*
 * Joins a path onto NEConfig.HOST or NEConfig.HTTPS_HOST; AsyncHttpCommsTask falls back to it when
 * the builder has no URL builder.
 */
package com.netease.loginapi.http.impl;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.http.URLBuilder;

public class DefaultURLBuilder implements URLBuilder {
    /**
     * 处理URL连接
     * @param baseUrl basic url
     * @param pathUrl /xxx/xx
     */
    public static String joinUrl(String baseUrl, String pathUrl) {
        // "login" becomes "/login" before joining; baseUrl is not trimmed, so a trailing slash
        // there gives a double slash.
        if(pathUrl != null && !pathUrl.startsWith("/")) {
            pathUrl = "/" + pathUrl;
        }
        return baseUrl + pathUrl;
    }
    
    @Override
    public String getHttpsURL(String url) {
        return joinUrl(NEConfig.HTTPS_HOST, url);
    }

    @Override
    public String getURL(String url) {
        return joinUrl(NEConfig.HOST, url);
    }
    
}
