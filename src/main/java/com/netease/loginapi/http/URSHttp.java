/*
 * Builds the HTTP clients used by the SDK. sync() gives a SyncCommsBuilder whose want or
 * wantString call returns an HttpCommsImpl that runs on the caller's thread. The async overloads
 * give an AsyncCommsBuilder whose create returns an AsyncHttpCommsTask wrapping such an
 * HttpCommsImpl. Both builder kinds hold the headers, response reader, accepted codes, from code
 * and expected result class, which HttpCommsImpl reads back through the getters on each request.
 * The static block installs one HttpConfig that is handed to every client the builders make, and a
 * JSON value converter for ParameterSerializer. Header names carrying LOCAL_HEADER_PREFIX are kept
 * out of the request and copied onto the response instead.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.MethodReserved;
import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.http.AsyncHttpComms.AsyncCommsCallback;
import com.netease.loginapi.http.impl.AsyncHttpCommsTask;
import com.netease.loginapi.http.impl.HttpCommsImpl;
import com.netease.loginapi.http.reader.TextObjectReader;
import com.netease.loginapi.http.security.DefaultHostnameVerifier;
import com.netease.loginapi.impl.task.DefaultPretask;
import com.netease.loginapi.library.URSTextResponse;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.json.SJson;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.StreamTransformer;
import com.netease.urs.android.http.message.BasicHttpHeader;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;
import com.netease.urs.android.http.utils.parameter.library.ValueConverter;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * http通信
 * 
 *
 */
public class URSHttp implements MethodReserved {
    /**
     * 本地Header名称前缀
     */
    public static final String LOCAL_HEADER_PREFIX = "#*URS_LHNP*#";
    
    /**
     * Built once in the static block; the same instance is passed to setHttpConfig of every
     * HttpCommsImpl made by either builder.
     */
    private static HttpConfig httpConfig;
    
    /**
     * builder
     */
    public static abstract class HttpCommsBuilder<T, Self> implements MethodReserved, Cloneable {
        /**压缩*/
        private StreamTransformer compress;
        /**自定义请求Header*/
        private List<Header> headers;
        /**读取http响应*/
        private ResponseReader reader;
        /**代表请求对象*/
        protected int from = -1;
        /**接受HTTP响应码*/
        private int[] acceptCode = new int[]{HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_OK};
        /**解析结果类型*/
        protected Class<?> resultClass;
        
        /**
         * Starts empty. Besides addHeader calls, HttpCommsImpl.collectHeaders adds each request
         * object's non-local headers here, so they stay on the builder and are sent again on later
         * requests made from it.
         */
        public HttpCommsBuilder() {
            headers = new ArrayList<Header>(5);
        }

        /**
         * A header equal to one already listed, as judged by BasicHttpHeader.equals, is skipped,
         * so repeating the same pair leaves a single entry; returns the base builder type rather
         * than Self.
         */
        public HttpCommsBuilder<T, Self> addHeader(String key, String value) {
            BasicHttpHeader h = new BasicHttpHeader(key, value);
            if(!headers.contains(h)) {
                headers.add(h);
            }
            return this;
        }
        
        /**
         * want and wantString call this after setting resultClass, so the client is built with the
         * final result type in place.
         */
        protected abstract T create();
        
        /**
         * 开启压缩
         * @param compressor 压缩方式
         */
        public Self enableCompress(StreamTransformer compressor) {
            this.compress = compressor;
            // The unchecked cast gives callers their own builder type only when Self is the
            // subclass itself, as SyncCommsBuilder declares.
            return (Self) this;
        }
        
        public int[] getAcceptCode() {
            // Defaults to 201 and 200; copyDefaults shares the default builder's array by
            // reference, not as a copy.
            return acceptCode;
        }

        public StreamTransformer getCompress() {
            return compress;
        }
        
        public int getFrom() {
            return from;
        }
        public List<Header> getHeaders() {
            return headers;
        }

        public ResponseReader getReader() {
            return reader;
        }

        public Class<?> getResultClass() {
            return resultClass;
        }

        public Self setAcceptCode(int... code) {
            // The varargs array is stored as passed; calling with no arguments stores an empty
            // array.
            this.acceptCode = code;
            return (Self) this;
        }
        
        public Self setResponseReader(ResponseReader reader) {
            this.reader = reader;
            return (Self) this;
        }
        
        public T want(Class<?> clazz) {
            this.resultClass = clazz;
            // When Commons.classInstanceOf reports clazz as a URSTextResponse type, a
            // TextObjectReader replaces any reader set earlier; otherwise the current reader
            // stays, and HttpCommsImpl uses RawResponseReader if it is null.
            if(Commons.classInstanceOf(clazz, URSTextResponse.class)) {
                this.setResponseReader(new TextObjectReader());
            }
            return create();
        }
        
        public T wantString() {
            // The reader is left as it is, so a reader set earlier, or RawResponseReader by
            // default, produces the string.
            this.resultClass = String.class;
            return create();
        }
    }
    
    public static class SyncCommsBuilder extends HttpCommsBuilder<HttpComms, SyncCommsBuilder> {
        @Override
        public HttpComms create() {
            // The client keeps this builder and reads its headers, reader, from code and
            // compressor on every request.
            HttpComms comms = new HttpCommsImpl(this);
            // When set, the shared config replaces the null config that the HttpCommsImpl
            // constructor gave its executor.
            if(URSHttp.httpConfig != null) {
                comms.setHttpConfig(URSHttp.httpConfig);
            }
            return comms;
        }
    }
    
    /**
     * 实现{@link AsyncHttpComms} build
     */
    public static class AsyncCommsBuilder extends HttpCommsBuilder {
        /**
         * Told onProgress before the task runs and onDone with the outcome afterwards; also filled
         * from a URSAPIBuilder.
         */
        private Progress progress;
        /**
         * When true, AsyncHttpCommsTask starts on THREAD_POOL_EXECUTOR instead of plain execute.
         */
        private boolean parallel;
        private AsyncHttpComms.AsyncCommsCallback callback;
        /**
         * Opaque value handed back unchanged to the callback with the result.
         */
        private Object tag;
        /**
         * 前置任务
         */
        private List<Pretask> pretasks; 

        /**
         * Global template read by copyDefaults in every new builder's constructor; replacing it
         * affects only builders created afterwards.
         */
        private static AsyncCommsBuilder defaultBuilder;
        
        /**
         * Minimum time in ms one background run takes: with 500 and a request of 120 ms,
         * AsyncHttpCommsTask sleeps the remaining 380.
         */
        private int minInterval;
        /**
         * Evaluated per instance at construction and possibly overwritten by copyDefaults;
         * buildUrl uses the plain host only for "http".
         */
        private String httpProtocal = NEConfig.https() ? "https" : "http";

        /**http请求构造器*/
        private URLBuilder urlBuilder;
        /**{@link URSAPI}执行参数*/
        private URSAPIBuilder ursapiBuilder;
        
        public AsyncCommsBuilder() {
            super();
            // DefaultPretask is added first so it runs before any pretask added later.
            pretasks = new ArrayList<Pretask>(3);
            pretasks.add(new DefaultPretask());
            // Runs before the other constructors set from and callback, so their arguments win
            // over the defaults.
            copyDefaults();
        }
        
        public AsyncCommsBuilder(int from, AsyncCommsCallback cb) {
            this();
            this.from = from;
            this.callback =cb;
        }
        
        public AsyncCommsBuilder(URSAPI api, AsyncCommsCallback cb) {
            this();
            // The API's code becomes the from value that HttpCommsImpl.read turns back into a
            // URSAPI.
            this.from = api.code;
            this.callback =cb;
        }
        
        public AsyncCommsBuilder(AsyncCommsCallback cb) {
            this();
            this.callback = cb;
        }

        private void applyUrsapiBuilder(URSAPIBuilder builder) {
            // A null builder leaves progress and minInterval untouched; otherwise its values
            // overwrite any set earlier through setProgress or setMinInterval.
            if(builder != null) {
                this.progress = builder.getProgress();
                this.setMinInterval(builder.getMinInterval());
            }
        }

        /**
         * Copies tag, from, callback, parallel, URL builder, protocol, accept codes and reader by
         * reference; pretasks, progress, minInterval, headers, compressor and result class keep
         * this builder's own values.
         */
        private void copyDefaults() {
            if(defaultBuilder != null) {
                this.tag = defaultBuilder.tag;
                this.from = defaultBuilder.from;
                this.callback = defaultBuilder.callback;
                this.parallel = defaultBuilder.parallel;
                this.urlBuilder = defaultBuilder.urlBuilder;
                this.httpProtocal = defaultBuilder.httpProtocal;
                this.setAcceptCode(defaultBuilder.getAcceptCode());
                this.setResponseReader(defaultBuilder.getReader());
            }
        }

        /**
         * 修改builder默认值
         */
        public static void setDefaultAsyncCommsBuilder(AsyncCommsBuilder builder) {
            defaultBuilder = builder;
        }
        
        protected AsyncHttpComms buildComms() {
            // Each call makes a new client and task that share this builder, so several tasks from
            // one builder see the same header list and pretasks.
            HttpComms comms = new HttpCommsImpl(this);
            if(URSHttp.httpConfig != null) {
                comms.setHttpConfig(URSHttp.httpConfig);
            }
            return new AsyncHttpCommsTask(comms, this);
        }

        public synchronized AsyncCommsBuilder addPretask(Pretask task) {
            // Pretasks run in insertion order inside doInBackground.
            pretasks.add(task);
            return this;
        }
        
        /**
         * 清空所有前置任务
         */
        @Deprecated
        public AsyncCommsBuilder clearConditions() {
            return clearPretasks();
        }
        
        /**
         * 清空所有前置任务
         */
        public AsyncCommsBuilder clearPretasks() {
            // This also removes the DefaultPretask added by the constructor.
            if(pretasks != null) {
                pretasks.clear();
            }
            return this;
        }
        
        @Override
        public Object clone() throws CloneNotSupportedException {
            // Object.clone is shallow: the clone shares the pretasks list, header list, callback
            // and other references, so adding a pretask through one adds it to both.
            return super.clone();
        }
        
        @Override
        protected Object create() {
            // Returns Object because the class extends the raw HttpCommsBuilder; the value from
            // want or wantString is an AsyncHttpComms.
            return buildComms();
        }

        public AsyncCommsCallback getCallback() {
            return callback;
        }

        @Override
        public int getFrom() {
            return from;
        }


        public String getHttpProtocal() {
            return httpProtocal;
        }

        public int getMinInterval() {
            return minInterval;
        }
        
        public List<Pretask> getPretasks() {
            return pretasks;
        }

        public Progress getProgress() {
            return progress;
        }
        
        public Object getTag() {
            return tag;
        }

        public URLBuilder getURLBuilder() {
            return urlBuilder;
        }

        public URSAPIBuilder getURSAPIBuilder() {
            return ursapiBuilder;
        }

        public boolean isParallel() {
            return parallel;
        }

        /**
         * 异步任务支持并行
         */
        public AsyncCommsBuilder parallel() {
            this.parallel = true;
            return this;
        }
        
        public AsyncCommsBuilder setCallback(AsyncCommsCallback callback) {
            this.callback = callback;
            return this;
        }
        
        public AsyncCommsBuilder setFrom(int from) {
            this.from = from;
            return this;
        }

        
        public AsyncCommsBuilder setHttpProtocal(String httpProtocal) {
            // The comparison is case-sensitive: "HTTPS" or null leaves the protocol unchanged.
            if("http".equals(httpProtocal) || "https".equals(httpProtocal)) {
                this.httpProtocal = httpProtocal;
            }
            return this;
        }

        public AsyncCommsBuilder setMinInterval(int minInterval) {
            this.minInterval = minInterval;
            return this;
        }
        
        public AsyncCommsBuilder setProgress(Progress progress) {
            this.progress = progress;
            return this;
        }
        
        public AsyncCommsBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }
        
        /**
         * 设置{@link URLBuilder}
         * @param url
         */
        public AsyncCommsBuilder setURLBuilder(URLBuilder url) {
            this.urlBuilder = url;
            return this;
        }

        /**
         * 设置{@link URSAPIBuilder}
         * 
         * @param ursapiBuilder
         */
        public AsyncCommsBuilder setURSAPIBuilder(URSAPIBuilder ursapiBuilder) {
            this.ursapiBuilder = ursapiBuilder;
            // Applied right after storing; a later setProgress or setMinInterval still overrides
            // these values.
            applyUrsapiBuilder(ursapiBuilder);

            return this;
        }
    }
    
    static {
        // Process-wide setting: every ParameterSerializer use turns parameter values into strings
        // through SJson.toJson.
        ParameterSerializer.setValueConverter(new ValueConverter() {
            @Override
            public String convert(Object v) {
                return SJson.toJson(v);
            }
        });

        // TimeUnit.SECONDS.toMillis(3) gives 3000 ms for both the connect and read timeouts; the
        // charset is what HttpCommsImpl uses for form bodies.
        httpConfig = new HttpConfig()
            .setCharset("utf-8")
            // header
            .addHeader("yd-version", "2.2.2")
            .addHeader("yd-version-code", String.valueOf(18112301))
            .setConnectTimeout((int)TimeUnit.SECONDS.toMillis(3))
            .setReadTimeout((int)TimeUnit.SECONDS.toMillis(3))
            // SSL支持
            .setTrustManager(new DefaultTrustManager())
            .setHostnameVerifier(new DefaultHostnameVerifier())
        ;
    }
    
    public static AsyncCommsBuilder async() {
        // from and callback come from the default builder if one is set, otherwise -1 and null.
        return new AsyncCommsBuilder();
    }
    
    /**
     * @param from {@link URSAPI}
     * @param callback
     */
    public static AsyncCommsBuilder async(int from, AsyncCommsCallback callback) {
        return new AsyncCommsBuilder(from, callback);
    }
    
    /**
     * @param from {@link URSAPI}
     * @param callback
     */
    public static AsyncCommsBuilder async(URSAPI from, AsyncCommsCallback callback) {
        return new AsyncCommsBuilder(from, callback);
    }
    
    /**
     * @param callback
     */
    public static AsyncCommsBuilder async(AsyncCommsCallback callback) {
        return new AsyncCommsBuilder(callback);
    }
    
    /**
     * 获取Http请求本地Header
     * @param header
     * @return 该Header不会被发送到网络
     */
    public static String getLocalHeaderName(String header) {
        // For example "token" becomes "#*URS_LHNP*#token"; HttpCommsImpl.collectHeaders keeps such
        // headers off the wire and copies them onto the response.
        return LOCAL_HEADER_PREFIX + header;
    }

    public static SyncCommsBuilder sync() {
        return new SyncCommsBuilder();
    }
}
