/*
 * Saves the user obtained by exchanging a cross-app ticket to local storage via saveToSp; other
 * result types, or a null exposed user, change nothing.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.ApiResultHandler;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.vo.UrsUser;
import com.netease.loginapi.library.vo.RExchangeTokenByCrossAppTicket;

/**
 * 兑换跨应用票据
 */
public class CrossAppTicketCallback extends ApiResultHandler {

    @Override
    protected boolean handleResult(Object result, URSAPIBuilder builder, int from, Object tag) {
        if (result instanceof RExchangeTokenByCrossAppTicket) {
            // getExposedData(false) must yield a UrsUser or null here, since the cast is
            // unchecked.
            UrsUser exchangeUser = (UrsUser) ((RExchangeTokenByCrossAppTicket) result).getExposedData(false);
            if (exchangeUser != null) {
                exchangeUser.saveToSp();
            }
        }
        return false;

    }

}
