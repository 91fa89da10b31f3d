/*
 * Writes SDK error logs to logcat at error level under one fixed tag, each message built as tag,
 * bracketed code, then text. Output is switched by a flag held in a lazily created singleton. The
 * singleton is first built once URSdk has a context, and if an SdkConfig was saved locally under
 * LOCAL_CONFIG, it takes the flag from that. Until a context exists, INSTANCE() gives null and
 * every error is still logged.
 */
package com.netease.loginapi.util;

import android.content.Context;
import android.util.Log;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.library.vo.SdkConfig;

/**
 * SDK错误日志；远程配置（{@link SdkConfig}）决定是否输出
 */
public class SdkLogger {
    private static final String TAG = "URS_SDK";
    /** 远程配置在本地的存储名 */
    public static final String LOCAL_CONFIG = "local_config";

    private static SdkLogger sInstance;

    /**
     * Starts true, so logging stays on when no saved config is found; volatile so a change made by
     * applyConfig on one thread is seen by log on others.
     */
    private volatile boolean enabled = true;

    /**
     * @return 单例；URSdk尚无context时为null。创建时应用本地保存的配置
     */
    public static synchronized SdkLogger INSTANCE() {
        if (sInstance == null) {
            Context context = URSdk.getContext();
            if (context == null) {
                return null;
            }
            sInstance = new SdkLogger();
            Object config = Files.ObjectStore.load(context, LOCAL_CONFIG);
            if (config instanceof SdkConfig) {
                sInstance.applyConfig((SdkConfig) config);
            }
        }
        return sInstance;
    }

    public void applyConfig(SdkConfig config) {
        enabled = config.isLogEnabled();
    }

    private static void log(String tag, int code, String msg, Throwable t) {
        SdkLogger logger = INSTANCE();
        // A null logger (no context yet) does not suppress output; only a created logger with the
        // flag off does.
        if (logger != null && !logger.enabled) {
            return;
        }
        Log.e(TAG, tag + "[" + code + "]" + msg, t);
    }

    public static void e(Class<?> clazz, int code, Throwable t) {
        log(clazz.getSimpleName(), code, String.valueOf(t), t);
    }

    public static void e(Class<?> clazz, int code, String msg) {
        log(clazz.getSimpleName(), code, msg, null);
    }

    public static void e(String tag, URSException e) {
        log(tag, e.getCode(), e.getMessage(), e);
    }

    public static void e(String tag, int code, String msg) {
        log(tag, code, msg, null);
    }
}
