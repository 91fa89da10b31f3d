/*
 * Runs URS SMS login in two asynchronous steps, requesting a code and then logging in with it, and
 * each step first makes sure a URS app id exists. initUrs must run first: it attaches URSdk and
 * keeps the product and public key that every request sends. ensureInit posts the init request
 * only when NEConfig has no id, and it runs the step after the init handler succeeds. Each step
 * reads NEConfig.getId() when it runs, so it uses the id stored by init. Results reach the
 * ResultCallback from the URS handlers, after each handler's own super call.
 */
package com.netease.bugo.sdk.auth;

import android.text.TextUtils;

import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.impl.callback.DefaultResultCallback;
import com.netease.loginapi.impl.callback.SdkInitCallback;
import com.netease.loginapi.impl.callback.SmsFreeLoginCallback;
import com.netease.loginapi.library.URSTextResponse;
import com.netease.loginapi.library.vo.RSdkInit;
import com.netease.loginapi.library.vo.RSmsFreeLogin;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * URS手机短信登录: 初始化(得到id/key)后请求短信验证码, 再用验证码登录.
 * 结果交给ResultCallback: 成功 onSuccess(null) 或 onSuccess({URSAccount}), 失败 onError({code, msg}).
 */
public class UrsLogin {
    static final String PATH_INIT = "/interfaces/initMobApp.do";
    static final String PATH_SMS_CODE = "/interfaces/mobile/sendSmsCode.do";
    static final String PATH_SMS_LOGIN = "/interfaces/mobile/smsLogin.do";

    /**
     * Both are null until initUrs runs; product is sent as the first pair of every request,
     * publicKey only with init.
     */
    private String product;
    private String publicKey;

    public void initUrs(BugoConfig config) {
        URSdk.attach(config.getAppContext());
        product = config.getUrsProduct();
        publicKey = config.getUrsPublic();
    }

    /**
     * Gives the {code, msg} pair that ResultCallback.onError receives.
     */
    private static Object[] error(URSException e) {
        return new Object[]{e.getCode(), e.getMessage()};
    }

    /**
     * Pairs are read two at a time after product; for example, params("id", "i1", "mobile", "138")
     * gives product, id=i1 and mobile=138. A lone trailing name is dropped because the loop needs
     * i + 1 in range.
     */
    private List<NameValuePair> params(String... nameValues) {
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("product", product));
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            list.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
        }
        return list;
    }

    /**
     * 没有id时先初始化, 成功后再执行next
     */
    private void ensureInit(final Runnable next, final ResultCallback callback) {
        // A null or empty id both trigger init; once an id is stored, later calls go straight to
        // next without a request.
        if (!TextUtils.isEmpty(NEConfig.getId())) {
            next.run();
            return;
        }
        SdkInitCallback handler = new SdkInitCallback() {
            @Override
            public void onSuccess(Object result, URSHttp.AsyncCommsBuilder builder, int from, Object tag) {
                // super runs before next, so whatever SdkInitCallback records is in place when the
                // step reads NEConfig.getId().
                super.onSuccess(result, builder, from, tag);
                next.run();
            }

            @Override
            public void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int from, Object tag) {
                super.onError(e, builder, from, tag);
                // A failed init ends the flow here: next never runs, and the caller receives the
                // init error.
                callback.onError(error(e));
            }
        };
        ((AsyncHttpComms) URSHttp.async(URSAPI.SDK_INIT, handler).want(RSdkInit.class))
                .post(PATH_INIT, params("pkey", publicKey));
    }

    public void requestSmsCode(final String mobile, final ResultCallback callback) {
        ensureInit(new Runnable() {
            @Override
            public void run() {
                DefaultResultCallback handler = new DefaultResultCallback() {
                    @Override
                    public void onSuccess(Object result, URSHttp.AsyncCommsBuilder builder, int from, Object tag) {
                        super.onSuccess(result, builder, from, tag);
                        // A successful code request has no payload, so onSuccess gets null.
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int from, Object tag) {
                        super.onError(e, builder, from, tag);
                        callback.onError(error(e));
                    }
                };
                ((AsyncHttpComms) URSHttp.async(handler).want(URSTextResponse.class))
                        .post(PATH_SMS_CODE, params("id", NEConfig.getId(), "mobile", mobile));
            }
        }, callback);
    }

    public void verifySmsCode(final String mobile, final String code, final ResultCallback callback) {
        ensureInit(new Runnable() {
            @Override
            public void run() {
                SmsFreeLoginCallback handler = new SmsFreeLoginCallback() {
                    @Override
                    public void onSuccess(Object result, URSHttp.AsyncCommsBuilder builder, int from, Object tag) {
                        super.onSuccess(result, builder, from, tag);
                        // The result is cast to RSmsFreeLogin, the class requested with want(),
                        // and its account becomes the only element of the payload.
                        callback.onSuccess(new Object[]{((RSmsFreeLogin) result).getAccount()});
                    }

                    @Override
                    public void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int from, Object tag) {
                        super.onError(e, builder, from, tag);
                        callback.onError(error(e));
                    }
                };
                ((AsyncHttpComms) URSHttp.async(URSAPI.SMS_FREE_LOGIN, handler).want(RSmsFreeLogin.class))
                        .post(PATH_SMS_LOGIN, params("id", NEConfig.getId(), "mobile", mobile, "code", code));
            }
        }, callback);
    }
}
