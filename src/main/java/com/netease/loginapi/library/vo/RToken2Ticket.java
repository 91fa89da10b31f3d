/*
 * Ticket response that builds the authorized login url: ticket, errorUrl and domain are appended
 * as query parameters to mainUrl, and the result is kept for getAuthorizedUrl. vertify requires a
 * non-empty ticket.
 */
package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.expose.Verifiable;
import com.netease.loginapi.http.tool.UrlUtils;
import com.netease.loginapi.library.URSTextResponse;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * token换票据的响应：{"ticket":..}
 */
public class RToken2Ticket extends URSTextResponse implements Verifiable {
    private String ticket;
    /**
     * transient keeps it out of serialization; it stays null until buildAuthorizedUrl runs.
     */
    private transient String authorizedUrl;

    /**
     * 构造带票据的授权登录url
     * @param mainUrl 登录后的页面
     * @param errorUrl 出错时的页面
     * @param domain 域
     */
    public String buildAuthorizedUrl(String mainUrl, String errorUrl, String domain) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("ticket", ticket));
        params.add(new BasicNameValuePair("errorUrl", errorUrl));
        params.add(new BasicNameValuePair("domain", domain));
        // Null values become empty, so a null domain yields "domain=" in the query.
        authorizedUrl = UrlUtils.appendQuery(mainUrl, params);
        return authorizedUrl;
    }

    public String getAuthorizedUrl() {
        return authorizedUrl;
    }

    @Override
    public boolean vertify() {
        return !TextUtils.isEmpty(ticket);
    }
}
