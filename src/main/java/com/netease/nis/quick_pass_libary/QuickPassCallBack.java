/*
 * Callback carrying a bare success signal or a failure message.
 */
package com.netease.nis.quick_pass_libary;

public interface QuickPassCallBack {
    void onSuccess();

    void onFail(String errorMsg);
}
