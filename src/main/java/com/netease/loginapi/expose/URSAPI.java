package com.netease.loginapi.expose;

/**
 * URS接口
 */
public enum URSAPI {
    UNKNOWN(-1),
    SDK_INIT(1),
    SDK_OLD_INIT(2),
    UPDATE_TOKEN(3),
    UPDATE_CONFIG(4),
    MAIL_LOGIN(5),
    LOGOUT(6),
    EXCHANGE_SSO_TOKEN(7),
    EXCHANGE_OAUTH_TOKEN(8),
    REGISTER_MAIL_USER(9),
    MOBILE_LOGIN(10),
    REGISTER_MOBILE_ACCOUNT(11),
    SMS_FREE_LOGIN(12),
    EXCHANGE_CROSS_APP_TICKET(13),
    TOKEN_TO_TICKET(14),
    TOKEN_TO_TICKET_MASC(15);

    public final int code;

    URSAPI(int code) {
        this.code = code;
    }

    /** @return code对应的接口，未知的code为{@link #UNKNOWN} */
    public static URSAPI from(int code) {
        for (URSAPI api : values()) {
            if (api.code == code) {
                return api;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return name() + "(" + code + ")";
    }
}
