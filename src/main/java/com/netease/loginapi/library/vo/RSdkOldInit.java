package com.netease.loginapi.library.vo;

/**
 * 老版本初始化响应
 */
public class RSdkOldInit extends RSdkInit {
}
