/*
 * Remote config with one flag; logEnabled starts as true and keeps that value unless parsing
 * replaces it.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.URSTextResponse;

import java.io.Serializable;

/**
 * 远程SDK配置：{"logEnabled":..}，由{@link com.netease.loginapi.util.SdkLogger#applyConfig}应用
 */
public class SdkConfig extends URSTextResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean logEnabled = true;

    /** @return 是否输出SDK错误日志 */
    public boolean isLogEnabled() {
        return logEnabled;
    }
}
