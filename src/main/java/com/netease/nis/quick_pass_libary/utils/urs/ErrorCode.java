/*
 * Negative integer result codes for the library, each naming one failure kind such as a timeout or
 * bad input.
 */
package com.netease.nis.quick_pass_libary.utils.urs;

import android.support.annotation.Keep;

@Keep
public interface ErrorCode {
    int CODE_EXCEPTION = -2;
    int ENV_UNSUPPORT = -6;
    int INNER_ERROR = -1;
    int INPUT_ARGS_ERROR = -3;
    int REQUESTING = -7;
    int RESPONSE_UNEXCEPTED = -4;
    int TIME_OUT = -5;
}
