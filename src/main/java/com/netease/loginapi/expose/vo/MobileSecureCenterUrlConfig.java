/*
 * Holds the URLs and domain for mobile-secure-center password-free login, and fills id and key
 * into the login URL pattern.
 */
package com.netease.loginapi.expose.vo;

/**
 * 手机安全中心（masc）免密登录的url配置
 */
public class MobileSecureCenterUrlConfig {
    private String loginUrl;
    private String errorUrl;
    private String domain;

    /**
     * @param loginUrl 登录url格式，依次含两个%s：id、key
     * @param errorUrl 出错时跳转的url
     * @param domain 域
     */
    public MobileSecureCenterUrlConfig(String loginUrl, String errorUrl, String domain) {
        this.loginUrl = loginUrl;
        this.errorUrl = errorUrl;
        this.domain = domain;
    }

    /**
     * Fills the two %s in order: pattern "%s-%s" with id "a" and key "b" gives "a-b". A pattern
     * with a third specifier throws MissingFormatArgumentException.
     */
    public String formatLoginUrl(String id, String key) {
        return String.format(loginUrl, id, key);
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public String getDomain() {
        return domain;
    }
}
