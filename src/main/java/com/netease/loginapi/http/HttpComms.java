/*
 * Synchronous HTTP contract. Callers set an HttpConfig, then either send a prepared HttpRequest
 * through execute or build one with get (query pairs) or post (an entity). Every call reports
 * failure as URSException, and getHttpExecutor exposes the executor underneath.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.HttpExecutor;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpRequest;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.NameValuePair;

import java.util.List;

/**
 * 同步http通信
 */
public interface HttpComms {

    void setHttpConfig(HttpConfig config);

    HttpResponse execute(HttpRequest request) throws URSException;

    HttpResponse get(String uri, List<NameValuePair> params) throws URSException;

    HttpResponse post(String uri, HttpEntity entity) throws URSException;

    HttpExecutor getHttpExecutor();

    /**
     * 发送请求并读取响应
     * @param params {@link com.netease.urs.android.http.utils.parameter.library.Parameterizable}、
     *        List&lt;NameValuePair&gt;、{@link com.netease.urs.android.http.ValueSource}或（POST）HttpEntity
     * @return builder的{@link ResponseReader}读出的结果
     */
    <T> T read(HttpMethod method, String uri, Object params) throws URSException;
}
