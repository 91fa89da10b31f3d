/*
 * Builds a login URL for a token-to-ticket result from the given URL config. It formats the
 * config's login URL with the id and key stored in NEConfig, then passes that along with the
 * config's error URL and domain.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.ApiResultHandler;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.vo.MobileSecureCenterUrlConfig;
import com.netease.loginapi.library.vo.RToken2Ticket4Masc;

/**
 * 构造masc免密登录url
 */
public class MascAuthUrlCallback extends ApiResultHandler {

    private MobileSecureCenterUrlConfig urlConfig;

    public MascAuthUrlCallback(MobileSecureCenterUrlConfig urlConfig) {
        this.urlConfig = urlConfig;
    }

    @Override
    protected boolean handleResult(Object result, URSAPIBuilder builder, int from, Object tag) {
        // The cast is unchecked, so the result must be an RToken2Ticket4Masc.
        RToken2Ticket4Masc t = (RToken2Ticket4Masc) result;
        t.buildAuthorizedUrl(this.urlConfig.formatLoginUrl(NEConfig.getId(), NEConfig.getKey()),
                urlConfig.getErrorUrl(), urlConfig.getDomain());
        return false;

    }


}
