/*
 * Turns a token-to-ticket result into an authorized login URL, built from the main page, error
 * page and domain fixed at construction.
 */
package com.netease.loginapi.impl.callback;

import android.text.TextUtils;

import com.netease.loginapi.ApiResultHandler;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.library.vo.RToken2Ticket;

/**
 * 构造授权登录url
 */
public class AuthorizedUrlCallback extends ApiResultHandler {

    private static final String DEFAULT_MAIN_URL = "http://reg.site.example/Main.jsp";
    private static final String DEFAULT_ERROR_URL = "http://reg.site.example/error.jsp";
    private static final String DEFAULT_DOMAIN = "site.example";

    private String mainUrl, errorUrl, domain;

    public AuthorizedUrlCallback(String mainUrl, String errorUrl, String domain) {
        // Null or empty arguments fall back to the defaults, so the URL is never built from an
        // empty part; for example, passing "" as errorUrl stores DEFAULT_ERROR_URL.
        this.mainUrl = TextUtils.isEmpty(mainUrl) ? DEFAULT_MAIN_URL : mainUrl;
        this.errorUrl = TextUtils.isEmpty(errorUrl) ? DEFAULT_ERROR_URL : errorUrl;
        this.domain = TextUtils.isEmpty(domain) ? DEFAULT_DOMAIN : domain;
    }

    @Override
    protected boolean handleResult(Object result, URSAPIBuilder builder, int from, Object tag) {
        // The cast is unchecked, so the result must be an RToken2Ticket.
        RToken2Ticket t = (RToken2Ticket) result;
        t.buildAuthorizedUrl(this.mainUrl, this.errorUrl, this.domain);
        return false;
    }

}
