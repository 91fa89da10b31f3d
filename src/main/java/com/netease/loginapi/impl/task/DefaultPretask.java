/*
 * Pretask that yields the id stored in NEConfig under the key "id"; receivers such as
 * UpdateConfigRequest match that key to pick the value up.
 */
package com.netease.loginapi.impl.task;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.http.Pretask;

/**
 * 默认前置任务：取初始化得到的id，交给请求参数
 */
public class DefaultPretask implements Pretask {
    public static final String KEY_ID = "id";

    @Override
    public String getKey() {
        return KEY_ID;
    }

    @Override
    public Object execute() {
        return NEConfig.getId();
    }
}
