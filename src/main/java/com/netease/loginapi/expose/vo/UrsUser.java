/*
 * Logged-in account that can persist itself: saveToSp writes username, ssn and token into
 * NEConfig, each through its own setter.
 */
package com.netease.loginapi.expose.vo;

import com.netease.loginapi.NEConfig;

/**
 * 登录后的URS用户（手机账号、免密登录、跨应用票据兑换）
 */
public class UrsUser extends URSAccount {

    public UrsUser(String username, String ssn, String token) {
        super(username, ssn, token);
    }

    /** 保存到本地（{@link NEConfig}） */
    public void saveToSp() {
        NEConfig.setUserName(getUsername());
        NEConfig.setSSN(getSSN());
        NEConfig.setToken(getToken());
    }
}
