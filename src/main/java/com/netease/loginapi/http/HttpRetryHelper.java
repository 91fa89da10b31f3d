/*
 * Moves a failed request from the main host to each backup host in turn. Callers pass each failure
 * to canRetry, which rewrites the request URL only when the failure is an IOException on the host
 * currently in use and backups remain. One instance keeps its position across calls, so it serves
 * a single request chain.
 */
package com.netease.loginapi.http;

import com.netease.urs.android.http.HttpRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 请求主host发生网络错误时，依次改用备用host重试；其他host的请求不重试
 */
public class HttpRetryHelper {
    private final String host;
    private final String[] backupHosts;
    /** 下一个备用host */
    private int next;
    /** 最近一次canRetry的结果 */
    private boolean lastRetry;
    private final StringBuilder log = new StringBuilder();

    public HttpRetryHelper(String host, String[] backupHosts) {
        this.host = host;
        this.backupHosts = backupHosts == null ? new String[0] : backupHosts;
    }

    /**
     * Only the host currently in use counts: the main host until the first switch, then the backup
     * last switched to. With host a and backups [b, c], after a fails next is 1 and only b
     * qualifies.
     */
    private boolean isRetryingHost(String h) {
        if (host.equalsIgnoreCase(h)) {
            return next == 0;
        }
        return next > 0 && backupHosts[next - 1].equalsIgnoreCase(h);
    }

    /**
     * 判断请求能否重试；能则把请求改到下一个备用host
     * @param e 本次失败的异常
     */
    public boolean canRetry(HttpRequest request, Exception e) {
        // Reset first, so any refusal below leaves getRetryResult false.
        lastRetry = false;
        URL url = request.getURL();
        // In the example, a failure on c stops here because next equals the length, 2.
        if (url == null || !(e instanceof IOException) || !isRetryingHost(url.getHost())
                || next >= backupHosts.length) {
            return false;
        }
        try {
            // Protocol, port and file (path plus query) are kept; only the host changes.
            URL retry = new URL(url.getProtocol(), backupHosts[next], url.getPort(), url.getFile());
            if (log.length() > 0) {
                log.append(';');
            }
            log.append(url.getHost()).append(':').append(e).append("->").append(backupHosts[next]);
            next++;
            request.setURL(retry);
            lastRetry = true;
        } catch (MalformedURLException ex) {
            return false;
        }
        return true;
    }

    /** @return 已重试，且最后一次重试之后没有再失败 */
    public boolean getRetryResult() {
        return lastRetry;
    }

    /** @return 重试日志，未重试时为空 */
    @Override
    public String toString() {
        return log.toString();
    }
}
