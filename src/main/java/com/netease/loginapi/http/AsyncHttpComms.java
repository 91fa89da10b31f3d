/*
 * Contract for sending requests without blocking: callers issue a GET, a POST or a request with an
 * explicit method against a relative url, and AsyncCommsCallback receives the outcome.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.List;

/**
 * 异步http通信，url为相对路径，由{@link URLBuilder}构造
 */
public interface AsyncHttpComms {

    /**
     * Two GET overloads: this one takes a Parameterizable object, and the next takes a ready list
     * of name/value pairs.
     */
    void get(String url, Parameterizable params);

    void get(String url, List<NameValuePair> params);

    void post(String url, Object params);

    void request(HttpMethod method, String url, Object params);

    /**
     * 请求结果回调，在主线程执行
     */
    interface AsyncCommsCallback {
        /**
         * Besides the result, the callback gets the builder that issued the request plus from and
         * tag, so one callback can serve several requests.
         */
        void onSuccess(Object result, URSHttp.AsyncCommsBuilder builder, int from, Object tag);

        void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int from, Object tag);
    }
}
