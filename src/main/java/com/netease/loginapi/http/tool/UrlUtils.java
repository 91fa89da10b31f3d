/*
 * Builds query strings by appending UTF-8 encoded name=value pairs to a url.
 */
package com.netease.loginapi.http.tool;

import com.netease.urs.android.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * url工具
 */
public class UrlUtils {

    /**
     * 把参数（utf-8编码）加到url的query上
     */
    public static String appendQuery(String uri, List<NameValuePair> params) {
        if (params == null || params.isEmpty()) {
            return uri;
        }
        StringBuilder sb = new StringBuilder(uri);
        // sep is ? when the url has no query, none (0) when it already ends in ? or &, and &
        // otherwise; "a?x=1" plus b=2 gives "a?x=1&b=2", and "a?" gives "a?b=2".
        char sep = uri.indexOf('?') < 0 ? '?' : (uri.endsWith("?") || uri.endsWith("&") ? 0 : '&');
        try {
            for (NameValuePair p : params) {
                if (sep != 0) {
                    sb.append(sep);
                }
                // A null value becomes empty, as in "name="; URLEncoder turns spaces into +.
                sb.append(URLEncoder.encode(p.getName(), "utf-8")).append('=')
                        .append(p.getValue() == null ? "" : URLEncoder.encode(p.getValue(), "utf-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // The Java platform guarantees UTF-8 support, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
