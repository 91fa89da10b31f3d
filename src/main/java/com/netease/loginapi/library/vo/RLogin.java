package com.netease.loginapi.library.vo;

/**
 * 登录响应
 */
public class RLogin extends RUser {
}
