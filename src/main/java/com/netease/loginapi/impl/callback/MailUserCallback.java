/*
 * Stores a newly registered mail account in NEConfig: account type EMAIL, username, SSN and token.
 * Results of other types, or results without a URSMailAccount as exposed data, change nothing.
 */
package com.netease.loginapi.impl.callback;

import android.text.TextUtils;

import com.netease.loginapi.ApiResultHandler;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSMailAccount;
import com.netease.loginapi.library.vo.RRegisterMailUser;
import com.netease.loginapi.util.Trace;

/**
 * 存储邮箱用户
 */
public class MailUserCallback extends ApiResultHandler {
    @Override
    protected boolean handleResult(Object result, URSAPIBuilder builder, int from, Object tag) {
        if (result instanceof RRegisterMailUser) {
            Object exposedData = ((RRegisterMailUser) result).getExposedData(false);
            if (exposedData instanceof URSMailAccount) {
                URSMailAccount ursMailAccount = (URSMailAccount) exposedData;
                NEConfig.setAccountType(LoginOptions.AccountType.EMAIL);
                // An empty username falls back to the SSN, so the stored username is not empty
                // whenever the SSN is not; for example, username "" with SSN "abc" stores "abc".
                NEConfig.setUserName(TextUtils.isEmpty(ursMailAccount.getUsername()) ? ursMailAccount.getSSN() :
                        ursMailAccount.getUsername());
                NEConfig.setSSN(ursMailAccount.getSSN());
                NEConfig.setToken(ursMailAccount.getToken());
                Trace.p(MailUserCallback.class, "Save mail user info");
            }
        }
        return false;

    }
}
