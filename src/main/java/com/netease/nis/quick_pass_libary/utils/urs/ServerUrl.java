/*
 * Each constant resolves its URL by joining the shared baseUrl with its path, adding a leading
 * slash if missing. LOG overrides this with a fixed address, and toString returns the same URL.
 */
package com.netease.nis.quick_pass_libary.utils.urs;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public enum ServerUrl {
    LOG("") {
        @Override
        public String getUrl() {
            return "https://log.service.example/customers/access";
        }
    },
    PRE_DATA("yd/login/client/preCheck.do");

    private static final String PROTOCOL = "https://";
    public static final Map<String, Object> EXTRA_INFO = new HashMap(1);
    public static String baseUrl;
    String path;

    static {
        // Runs once at class load. EXTRA_INFO is a public mutable map shared by all callers.
        EXTRA_INFO.put("DeviceInfo", String.format("model=%s;platform=android;osVersion=%s", new Object[]{Build.MODEL, Integer.valueOf(Build.VERSION.SDK_INT)}));
        baseUrl = "https://login.service.example";
    }

    private ServerUrl(String path) {
        this.path = path;
    }

    public String getUrl() {
        String path = this.path;
        if (!this.path.startsWith("/")) {
            path = "/" + this.path;
        }
        return baseUrl + path;
    }

    public String toString() {
        return getUrl();
    }
}
