/*
 * Sends one request synchronously and turns the response into a result object. read normalizes the
 * request object into a name-value list or an HttpEntity, builds a GET query or POST body, and
 * hands the request to execute. execute checks connectivity, sends the request with the builder's
 * headers and retries failed attempts while HttpRetryHelper allows. The builder is the shared
 * state: it supplies headers, compressor, reader and from code, and collectHeaders adds the
 * request object's network headers to it. Local headers are then copied onto the response, the
 * reader parses it, verification and header backfill run, and the response is closed whether or
 * not this succeeds.
 */
package com.netease.loginapi.http.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.Verifiable;
import com.netease.loginapi.http.HeaderProvider;
import com.netease.loginapi.http.HostRecorder;
import com.netease.loginapi.http.HttpComms;
import com.netease.loginapi.http.HttpRetryHelper;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.http.reader.RawResponseReader;
import com.netease.loginapi.http.tool.UrlUtils;
import com.netease.loginapi.library.URSBaseResponse;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.NetworkUtil;
import com.netease.loginapi.util.SdkLogger;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.HttpExecutor;
import com.netease.urs.android.http.HttpGet;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpPost;
import com.netease.urs.android.http.HttpRequest;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.ValueSource;
import com.netease.urs.android.http.entity.JsonEntity;
import com.netease.urs.android.http.entity.StringEntity;
import com.netease.urs.android.http.entity.UrlEncodedFormEntity;
import com.netease.urs.android.http.protocol.StatusLine;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.ArrayList;
import java.util.List;

/**
 * HTTPComms的同步版本
 */
public class HttpCommsImpl implements HttpComms {
    /**
     * Built from the config given at construction, which is null through the builder constructors,
     * and replaced by setHttpConfig.
     */
    private HttpExecutor executor;
    
    private URSHttp.HttpCommsBuilder builder;

    private static final String RETRY_LOG_TAG = "HTTP_RETRY";
    /**
     * Caps the number of attempts in execute, the first attempt included.
     */
    private static final int MAX_RETRY = 10;
    
    public HttpCommsImpl() {
        this(null, null);
    }
    
    public HttpCommsImpl(URSHttp.HttpCommsBuilder builder) {
        this(null, builder);
    }
    
    /**
     * @param config
     * @param builder
     */
    public HttpCommsImpl(HttpConfig config, URSHttp.HttpCommsBuilder builder) {
        executor = new HttpExecutor(config);
        this.builder = builder;
    }

    private ResponseReader resolveReader(HttpResponse response, URSHttp.HttpCommsBuilder builder) {
        // A new RawResponseReader is made for each read when the builder has no reader.
        return builder.getReader() == null ? new RawResponseReader() : builder
                .getReader();
    }

    /**
     * 收集请求参数中的本地Header，不添加到HEADER中
     * @param obj
     */
    private List<Header> collectHeaders(Object obj) {
        List<Header> appendHeaders = new ArrayList<Header>(8);
        // With no builder even local headers are dropped and an empty list is returned.
        if(builder != null && obj instanceof HeaderProvider) {
            for (Header header : ((HeaderProvider) obj).getHeaders()) {
                if(header.getName() == null) continue;
                // Prefixed headers go back to read for copying onto the response; the others join
                // the builder's list and are sent on this and later requests from that builder.
                if (header.getName().startsWith(URSHttp.LOCAL_HEADER_PREFIX)) {
                    appendHeaders.add(header);
                } else {
                    builder.addHeader(header.getName(), header.getValue());
                }
            }
        }
        return appendHeaders;
    }

    /**
     * 复制Header
     * @param headers
     * @param response
     */
    private void copyHeaders(List<Header> headers, HttpResponse response) {
        for (Header header : headers) {
            response.addHeader(header.getName(), header.getValue());
        }
    }

    @Override
    public HttpResponse execute(HttpRequest request) throws URSException {
        // A new helper is made per call, so its retry state and the logged summary cover this
        // request only.
        HttpRetryHelper retryHelper = new HttpRetryHelper("primary.api.example", 
                new String[]{"backup.api.example", "10.165.124.34"});
        
        // Incremented before each attempt, so the first attempt has i == 1, and after ten failures
        // the loop ends with i == 11.
        int i = 0;
        try {
            while (i++ < MAX_RETRY) {
                try {
                    Context context = URSdk.getContext();
                    if(context != null) {
                        // Checked on each attempt when a context exists; the exception goes
                        // through canRetry like any other failure.
                        if(!NetworkUtil.isNetworkAvailable(context)) {
                            throw URSException.ofRuntime(2002, "网络不可用");
                        }
                    }
                    
                    if(Trace.isLogoutEnabled(Log.WARN, null)) {
                        Trace.p(getClass(), "请求[%s(%s)]", request.getURL(), Commons.getHostIP(request.getURL().getHost()));
                    }
                    HttpResponse response = getHttpExecutor().addExtraHeaders(builder.getHeaders()).execute(request.enableHeaderPrint());
                    StatusLine statusLine = response.getStatusLine();
                    // Any status outside 200-299, such as 304 or 503, closes the response and
                    // throws code 2016 with a message like "[503]" plus the reason phrase and the
                    // status as tag.
                    if(statusLine.getStatusCode() < 200 || statusLine.getStatusCode() >= 300) {
                        response.close();
                        throw URSException.ofIO(2016, "[" + statusLine.getStatusCode() + "]" + statusLine.getReasonPhrase()).setTag(statusLine.getStatusCode());
                    }
                    
                    // Only hosts that returned a 2xx response are recorded.
                    HostRecorder.record(request.getURL().getHost());
                    
                    return response;
                } catch (Exception e) {
                    URSException lastException = URSException.from(e);
                    // The helper decides from the request and the exception; when it refuses, the
                    // converted exception leaves execute.
                    if(!retryHelper.canRetry(request, e)) {
                        throw lastException;
                    }
                    // Code -21 is logged for the first failure only, while the API FAIL line is
                    // logged for each failure.
                    if(i == 1) {
                        SdkLogger.e(HttpCommsImpl.class, -21, e);
                    }
                    
                    // 失败日志
                    SdkLogger.e("API FAIL", lastException);
                }
            }
            
            // Reached after MAX_RETRY failed attempts that were all retryable; read then returns
            // null.
            return null;
        } finally {
            // Logs -22 only when more than one attempt ran and the helper reports success.
            if(i > 1 && retryHelper.getRetryResult()) {
                SdkLogger.e(HttpCommsImpl.class, -22, "RetrySuccess");
            }
            
            // Errors while logging are swallowed so they cannot replace the returned response or
            // the exception in flight.
            try {
                String clogInfo = retryHelper.toString();
                if(!TextUtils.isEmpty(clogInfo)) {
                    Trace.p(getClass(), "重试日志：%s", clogInfo);
                    // 重试日志监控
                    SdkLogger.e(RETRY_LOG_TAG, -20,
                            clogInfo);
                }
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public HttpResponse get(String uri, List<NameValuePair> params)
            throws URSException {
        try {
            // The parameters are appended to the URI as a query string by UrlUtils.appendQuery.
            return execute(new HttpGet(UrlUtils.appendQuery(uri, params)));
        } catch (Exception e) {
            URSException.throwError(e);
        }
        // Reached only if throwError returns without throwing.
        return null;
    }

    @Override
    public HttpExecutor getHttpExecutor() {
        return executor;
    }

    @Override
    public HttpResponse post(String uri, HttpEntity entity) throws URSException {
        try {
            HttpPost post = new HttpPost(uri);
            // Compression applies only to StringEntity bodies, and only when the builder has a
            // compressor.
            if(entity instanceof StringEntity && builder.getCompress() != null) {
                ((StringEntity)entity).enableCompress(builder.getCompress());
            }
            post.setHttpEntity(entity);
            return execute(post);
        } catch (Exception e) {
            URSException.throwError(e);
        }
        return null;
    }

    @Override
    public <T> T read(HttpMethod method, String uri, Object params)
            throws URSException {
        // from is -1 unless set; the resulting URSAPI is used only for the trace and the failure
        // log.
        URSAPI api = URSAPI.from(builder.getFrom());
        Trace.p(getClass(), "Requesting[%s]", api);
        
        // 请求本地Header
        List<Header> localHeaders = collectHeaders(params);

        HttpResponse response = null;
        try {
            // Parameterizable封装
            if (params != null) {
                if (params instanceof Parameterizable) {
                    // The result is used as a list or an entity below; values pass through the
                    // JSON converter installed by URSHttp.
                    params = ParameterSerializer
                            .serialize((Parameterizable) params);
                } else if (params instanceof List) {
                    // Only the first element is checked; an empty list is replaced by a fresh
                    // empty list.
                    if (((List<?>) params).size() == 0) {
                        params = new ArrayList<NameValuePair>(0);
                    } else {
                        if (!(((List<?>) params).get(0) instanceof NameValuePair)) {
                            throw URSException.ofIO(1003,"http query parameter must be instanceof List<NameValuePair>");
                        }
                    }
                } else if(params instanceof ValueSource) {
                    // A ValueSource becomes a JSON body, which POST accepts; GET rejects it with
                    // code 1003. Other types pass through unchanged.
                    params = new JsonEntity((ValueSource)params);
                }
            } else {
                params = new ArrayList<NameValuePair>(0);
            }

            switch (method) {
            case POST:
                // HTTP Entity
                HttpEntity postEntity = null;
                if (params instanceof List) {
                    // The charset comes from the executor config: "utf-8" once the shared URSHttp
                    // config has been applied.
                    postEntity = new UrlEncodedFormEntity(
                            (List<NameValuePair>) params, executor.getConfig().getCharset());
                } else if (params instanceof HttpEntity) {
                    postEntity = (HttpEntity) params;
                } else {
                    throw URSException.ofIO(1003,
                            "Invalid parameter for POST");
                }
                response = post(uri, postEntity);
                break;
                
            case GET:
                if (params instanceof List) {
                    response = get(uri, (List<NameValuePair>) params);
                } else {
                    throw URSException.ofIO(1003,
                            "Invalid parameter for GET");
                }
                break;
            // Other methods send nothing, so response stays null and read returns null.
            default:
                break;
            }
            
            if (response == null) {
                return null;
            }
            
            // 本地Header到网络Header
            this.copyHeaders(localHeaders, response);
            
            T obj = (T) resolveReader(response, builder).read(builder, response);
            if (obj instanceof Verifiable
                    && !((Verifiable) obj).vertify()) {
                // Thrown when a Verifiable result's vertify returns false.
                throw URSException.ofIO(1023, "解析返回数据失败");
            }
            
            // 回填响应头
            if(obj instanceof URSBaseResponse) {
                ((URSBaseResponse)obj).setResponseHeaders(response.getAllHeaders());
            }
            
            return obj;
        } catch (Exception e) {
            URSException ursException = URSException.from(e);
            // Exceptions whose type equals this value are rethrown without the failure log; all
            // others are logged with their code and the API.
            if(ursException.getType() != 1610612736) {
                // 失败日志
                SdkLogger.e("API FAIL", ursException.getCode(), api.toString() + ":" + e.getMessage());
            }
            throw ursException;
        } finally {
            // Closed once the reader has run and also on failure, so the reader must take
            // everything it needs from the body before returning.
            if (response != null) {
                response.close();
            }
        }
    }

    @Override
    public void setHttpConfig(HttpConfig config) {
        executor.setConfig(config);
    }
}
