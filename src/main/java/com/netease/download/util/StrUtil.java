package com.netease.download.util;

import java.util.regex.Pattern;

public class StrUtil {
    // a URL (or a bare host) whose host is an IPv4 address, with an optional scheme, port and path
    private static final Pattern IP_URL =
            Pattern.compile("^([a-zA-Z]+://)?\\d{1,3}(\\.\\d{1,3}){3}(:\\d+)?([/?#].*)?$");

    /** Whether the host of the URL is an IP address rather than a domain name. */
    public static boolean isIpAddrDomain(String url) {
        return url != null && IP_URL.matcher(url).matches();
    }
}
