/*
 * Receives the outcome of QuickPass.getToken: a token, or an error code with a message.
 */
package com.netease.nis.quick_pass_libary;

public interface QuickPassTokenListener {
    void onSuccess(String accessToken);

    void onError(int errorCode, String errorMessage);

}
