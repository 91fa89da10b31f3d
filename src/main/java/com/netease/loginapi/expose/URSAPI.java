/*
 * Names URS operations by their numeric code, with a lookup from code to constant.
 */
package com.netease.loginapi.expose;

/**
 * URS接口
 */
public enum URSAPI {
    UNKNOWN(-1),
    SDK_INIT(1),
    UPDATE_CONFIG(4),
    MAIL_LOGIN(5),
    SMS_FREE_LOGIN(12);

    public final int code;

    URSAPI(int code) {
        this.code = code;
    }

    /** @return code对应的接口，未知的code为{@link #UNKNOWN} */
    public static URSAPI from(int code) {
        // Linear scan over the constants: from(5) is MAIL_LOGIN, and from(2) matches none, so it
        // gives UNKNOWN.
        for (URSAPI api : values()) {
            if (api.code == code) {
                return api;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        // For example, MAIL_LOGIN prints as "MAIL_LOGIN(5)".
        return name() + "(" + code + ")";
    }
}
