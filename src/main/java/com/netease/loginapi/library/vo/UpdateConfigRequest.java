/*
 * Parameters for the config request, holding only the id. applyTaskResult takes the value under
 * DefaultPretask.KEY_ID and ignores other keys, and addNullValue returning false asks that a null
 * id be left out.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.http.TaskResultReceiver;
import com.netease.loginapi.impl.task.DefaultPretask;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

/**
 * 获取远程配置的请求参数：id
 */
public class UpdateConfigRequest implements Parameterizable, TaskResultReceiver {
    private String id;

    @Override
    public boolean addNullValue() {
        return false;
    }

    @Override
    public void applyTaskResult(String key, Object result) {
        if (DefaultPretask.KEY_ID.equals(key)) {
            id = (String) result;
        }
    }
}
