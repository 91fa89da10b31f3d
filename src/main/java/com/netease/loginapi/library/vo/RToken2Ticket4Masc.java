package com.netease.loginapi.library.vo;

/**
 * 手机安全中心（masc）token换票据的响应
 */
public class RToken2Ticket4Masc extends RToken2Ticket {
}
