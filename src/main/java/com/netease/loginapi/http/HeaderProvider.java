/*
 * Supplies the extra headers a request parameter object adds.
 */
package com.netease.loginapi.http;

import com.netease.urs.android.http.Header;

/**
 * 请求参数提供的请求头；名称以{@link URSHttp#LOCAL_HEADER_PREFIX}开头的只留在本地（复制到响应上）
 */
public interface HeaderProvider {
    Iterable<Header> getHeaders();
}
