/*
 * Groups login option types; the only account type defined is email.
 */
package com.netease.loginapi.expose.vo;

/**
 * 登录选项
 */
public class LoginOptions {
    /** 账号类型 */
    public enum AccountType {
        EMAIL
    }
}
