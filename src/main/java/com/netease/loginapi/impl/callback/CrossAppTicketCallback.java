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
    protected boolean handleResult(Object context, URSAPIBuilder builder, int recommendAction, Object recommendActionExtra) {
        if (context instanceof RExchangeTokenByCrossAppTicket) {
            UrsUser exchangeUser = (UrsUser) ((RExchangeTokenByCrossAppTicket) context).getExposedData(false);
            if (exchangeUser != null) {
                exchangeUser.saveToSp();
            }
        }
        return false;

    }

}
