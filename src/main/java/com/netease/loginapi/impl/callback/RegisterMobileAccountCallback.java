/*
 * Reuses MobileAccountCallback unchanged to save the mobile account from a registration result.
 */
package com.netease.loginapi.impl.callback;

public class RegisterMobileAccountCallback extends MobileAccountCallback {

}
