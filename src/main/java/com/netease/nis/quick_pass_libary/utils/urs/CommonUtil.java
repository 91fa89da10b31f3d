/*
 * Static helpers with no shared state: one reads a whole character stream into a string, two turn
 * a map into key=value text joined by a separator, one appends such text to a URL as its query,
 * and one checks that the app holds every listed permission. buildQueryString supplies the query
 * text that appendQuery attaches.
 */
package com.netease.nis.quick_pass_libary.utils.urs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CommonUtil {

    public static String readStream(InputStream stream, String charsetName) throws IOException {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(stream, charsetName));
            char[] buffer = new char[1024];
            StringBuilder builder = new StringBuilder();
            while (true) {
                // read returns how many chars it filled, up to 1024, or -1 at end of stream, so
                // only the filled part of the buffer is appended.
                int n = in.read(buffer);
                if (n != -1) {
                    builder.append(buffer, 0, n);
                } else {
                    break;
                }
            }
            return builder.toString();
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public static String appendQuery(String url, Map params) {
        String query = buildQueryString(params);
        if (TextUtils.isEmpty(query)) {
            return url;
        }
        // A URL already containing & or ? gets the query joined with &, so "a?x=1" with {y=2}
        // gives "a?x=1&y=2", while "a" gives "a?y=2". A null or empty map returns the URL
        // unchanged.
        if (url.contains("&")) {
            return url + "&" + query;
        }
        if (url.contains("?")) {
            return url + "&" + query;
        }
        return url + "?" + query;
    }

    public static String buildQueryString(Map params) {
        StringBuilder queryBuilder = new StringBuilder();
        if (params != null) {
            // Keys are cast to String, so a key of another type throws ClassCastException. A null
            // key or value becomes empty text. Nothing is URL-encoded, and pair order follows the
            // map's iteration order.
            for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                if (queryBuilder.length() != 0) {
                    queryBuilder.append("&");
                }
                queryBuilder.append(entry.getKey() == null ? "" : (String) entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return queryBuilder.toString();
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        boolean result = true;
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        // A null or empty array leaves result true. The loop stops at the first permission that is
        // not granted.
        if (permissions != null) {
            for (String perm : permissions) {
                if (pm.checkPermission(perm, packageName) != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    public static String joinMap(String separator, Map<String, Object> map) {
        StringBuilder builder = new StringBuilder();
        // Unlike buildQueryString, the map must not be null, and a null key prints as "null". For
        // example, {a=1, b=null} with ";" gives "a=1;b=" in map order.
        Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            if (builder.length() != 0) {
                builder.append(separator);
            }
            Map.Entry<String, Object> entry = iterator.next();
            builder.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue());
        }
        return builder.toString();
    }
}
