/*
 * Inherits MobileAccountCallback unchanged and saves the mobile account from a result.
 */
package com.netease.loginapi.impl.callback;

public class MobileAccountAltCallback extends MobileAccountCallback {

}
