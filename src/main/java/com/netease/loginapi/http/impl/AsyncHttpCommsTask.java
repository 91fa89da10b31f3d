/*
 * Runs one HttpComms request off the calling thread. get, post or request build the URL, store the
 * method and start the task either serially or on the thread pool. The background step runs the
 * builder's pretasks, optionally passing their results to the request object, then calls
 * HttpComms.read. It returns either the result or a URSException instead of throwing. The
 * completion step routes by result type to Progress.onDone and to the callback's onSuccess or
 * onError, and cancellation takes the error path.
 */
package com.netease.loginapi.http.impl;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.HttpComms;
import com.netease.loginapi.http.Pretask;
import com.netease.loginapi.http.TaskResultReceiver;
import com.netease.loginapi.http.URLBuilder;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.util.AsyncTaskBase;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.List;

/**
 * HTTP请求的AsyncTask
 * 
 * @see Parameterizable
 * @see HttpComms
 */
public class AsyncHttpCommsTask extends AsyncTaskBase<Object, Integer, Object>
        implements AsyncHttpComms {
    private HttpComms comms;
    private URSHttp.AsyncCommsBuilder builder;
    private HttpMethod method;
    
    /**
     * Shared by all tasks whose builder has no URLBuilder.
     */
    private static URLBuilder defaultUrlBuilder = new DefaultURLBuilder();
    
    public AsyncHttpCommsTask(HttpComms comms, URSHttp.AsyncCommsBuilder builder) {
        this.comms = comms;
        this.builder = builder;
    }

    private String buildUrl(String url) {
        URLBuilder ub = builder.getURLBuilder() == null ? defaultUrlBuilder
                : builder.getURLBuilder();
        // With protocol "http", the default builder and "/login", the URL is NEConfig.HOST +
        // "/login"; any other protocol value takes the HTTPS host.
        if ("http".equals(builder.getHttpProtocal())) {
            return ub.getURL(url);
        }
        return ub.getHttpsURL(url);
    }

    @Override
    protected Object doInBackground(Object... params) {
        long start = System.currentTimeMillis();
        try {
            // params[0] is the URL and params[1] the request object passed by request; without a
            // second element the request object is null.
            Object obj = params.length > 1 ? params[1] : null;
            // 前置操作
            for (Pretask task : builder.getPretasks()) {
                // A pretask that throws skips the remaining pretasks and the request, and its
                // exception becomes the result.
                Object result = task.execute();
                // 允许传递参数
                if (obj instanceof TaskResultReceiver) {
                    ((TaskResultReceiver) obj).applyTaskResult(task.getKey(), result);
                }
            }
            
            return comms.read(method, (String) params[0],
                    obj);
        } catch (URSException e) {
            // Returned, not thrown, so onPostExecute can tell failure from success with
            // instanceof.
            return e;
        } catch (Exception e) {
            return URSException.from(e);
        } finally {
            // 强制请求之间的间隔
            long end = System.currentTimeMillis();
            // Runs on success and failure alike: with minInterval 500 and 120 ms elapsed it sleeps
            // 380 ms; zero or less adds no delay.
            if (end - start < builder.getMinInterval()) {
                try {
                    Thread.sleep(builder.getMinInterval() - (end - start));
                } catch (InterruptedException e) {
                }
            }
        }
    }

    @Override
    public void get(String url, Parameterizable params) {
        request(HttpMethod.GET, buildUrl(url), params);
    }

    @Override
    public void get(String url, List<NameValuePair> params) {
        request(HttpMethod.GET, buildUrl(url), params);
    }

    
    @Override
    protected void onCancelled() {
        // Cancellation reuses the error path with runtime code 2015, so progress ends with
        // onDone(false) and the callback gets onError.
        onPostExecute(new URSException(URSException.RUNTIME, 2015, "The request task is cancelled"));
    }

    @Override
    protected void onPostExecute(Object result) {
        // Anything that is not a URSException, null included, takes the success path.
        if (result instanceof URSException) {
            if (builder != null) {
                if (builder.getProgress() != null)
                    builder.getProgress().onDone(false);
                
                if(builder.getCallback() != null)
                    builder.getCallback().onError((URSException) result, builder, builder.getFrom(), builder.getTag());
            }
        } else {
            if (builder != null) {
                if (builder.getProgress() != null)
                    builder.getProgress().onDone(true);
                
                if(builder.getCallback() != null)
                    builder.getCallback().onSuccess(result, builder, builder.getFrom(), builder.getTag());
            }
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // 进度条
        if (builder != null && builder.getProgress() != null) {
            // Shown before the background work starts.
            builder.getProgress().onProgress();
        }
    }

    @Override
    public void post(String url, Object obj) {
        request(HttpMethod.POST, buildUrl(url), obj);
    }

    @Override
    public void request(HttpMethod method, String url, Object obj) {
        // Thrown on the caller's thread before the task is started.
        if (method == null)
            throw new UnsupportedOperationException("HttpMethod not declared");

        // Kept in a field because doInBackground reads it; the execute arguments carry only the
        // URL and request object.
        this.method = method;
        if (builder.isParallel()) {
            executeOnExecutor(THREAD_POOL_EXECUTOR, url, obj);
        } else {
            execute(url, obj);
        }
    }
    
}
