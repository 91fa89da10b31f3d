/*
 * Runs a gateway token request for one phone number. getToken checks the arguments and the
 * network, starts a timeout timer, and asks the URS pre-data endpoint which operator to use. A 201
 * reply is parsed into OperatorInfo, and fetchOperatorToken then gets a token through AuthnHelper
 * for CMCC, or through an HTTP GET to the operator URL for other types. Results pass back through
 * a chain of listeners: the operator callback, then ReportingTokenListener, which uploads a log,
 * then TokenListenerWrapper, which informs the optional ExecuteListener, hex-wraps the token for
 * the caller and clears the requesting flag. The requesting, timedOut and mobileAndWifi fields are
 * shared by all stages of a request, so a getToken call made while another is pending is dropped.
 */
package com.netease.nis.quick_pass_libary;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.netease.nis.quick_pass_libary.utils.HttpUtil;
import com.netease.nis.quick_pass_libary.utils.NetworkUtils;
import com.netease.nis.quick_pass_libary.utils.urs.ErrorCode;
import com.netease.nis.quick_pass_libary.utils.urs.LogUploader;
import com.netease.nis.quick_pass_libary.utils.urs.ServerUrl;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ErrorCode so that INPUT_ARGS_ERROR, ENV_UNSUPPORT, RESPONSE_UNEXCEPTED and TIME_OUT
 * can be used unqualified.
 */
public class QuickPass implements ErrorCode {
    public static final String TAG = "QuickPass";

    /**
     * These are the operator type values carried in the pre-data reply's "ot" field, and
     * OperatorInfo compares against them.
     */
    private static final int OPERATOR_CTCC = 1;
    private static final int OPERATOR_CMCC = 2;
    private static final int OPERATOR_CUCC = 3;

    /**
     * True when the network check finds both mobile data and Wi-Fi. In that case non-CMCC requests
     * use doGetRequestByMobileNet, and the log records MOBILE_DATA_AND_WIFI. Each getToken resets
     * it to false.
     */
    private volatile boolean mobileAndWifi = false;

    /**
     * Delay in milliseconds before the timer reports TIME_OUT. It is read only when startTimeout
     * arms the timer.
     */
    private int timeout = 10_000;
    private Timer timeoutTimer;
    /**
     * Written by the timer thread and read by network callbacks. Once it is true, those callbacks
     * return early and reportError drops errors, so the caller sees only the timeout.
     */
    private volatile boolean timedOut = false;

    /**
     * Set just before the timer is armed. TokenListenerWrapper clears it after any final result.
     */
    private volatile boolean requesting = false;

    private static final Throwable NO_THROWABLE = null;

    /**
     * onResult fires with SUCCESS_CODE twice on a full success: once after pre-data succeeds and
     * once when the token is delivered.
     */
    public interface ExecuteListener {
        int SUCCESS_CODE = 200;

        /**
         * PRE_DATA is signalled at the start of getToken, before the arguments are checked.
         * GET_TOKEN is signalled when fetchOperatorToken starts.
         */
        enum Step {
            PRE_DATA("preCode", "preTime"),
            GET_TOKEN("getACCode", "getACTime"),
            EXCHANGE_TOKEN("CheckACCode", "CheckACTime");

            public String codeKey;
            public String timeKey;

            Step(String codeKey, String timeKey) {
                this.codeKey = codeKey;
                this.timeKey = timeKey;
            }
        }

        void onStep(Step step);

        void onResult(int resultCode, String message);
    }

    private ExecuteListener executeListener;

    private String getOperatorName(int operator) {
        String name;
        switch (operator) {
            case OPERATOR_CTCC:
                name = "CTCC";
                break;
            case OPERATOR_CMCC:
                name = "CMCC";
                break;
            case OPERATOR_CUCC:
                name = "CUCC";
                break;
            default:
                name = "UKNOWN";
                break;
        }
        return name;
    }

    /**
     * Puts the token, subscriber id and device id into a JSON object and returns
     * NetworkUtils.bytesToHex of its text. If a put fails, the exception is swallowed and a string
     * is still returned, possibly without the later fields.
     */
    private String buildHexToken(Context context, String token) {
        JSONObject object = new JSONObject();
        try {
            object.put("accessToken", token);
            object.put("imsi", NetworkUtils.getSubscriberId(context));
            object.put("imei", NetworkUtils.getDeviceId(context));
        } catch (Exception e) {
        }
        return NetworkUtils.bytesToHex(object.toString());
    }

    private void notifyResult(int resultCode, String message) {
        if (executeListener != null) {
            executeListener.onResult(resultCode, message);
        }
    }

    private void notifyStep(ExecuteListener.Step step) {
        if (executeListener != null) {
            executeListener.onStep(step);
        }
    }

    /**
     * This is the outermost listener for every stage. It tells the ExecuteListener first, then the
     * caller, and clears requesting in finally, so a throwing caller cannot leave the instance
     * locked.
     */
    class TokenListenerWrapper implements QuickPassTokenListener {
        private QuickPassTokenListener delegate;

        TokenListenerWrapper(QuickPassTokenListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onSuccess(String accessToken) {
            try {
                notifyResult(ExecuteListener.SUCCESS_CODE, "success");
                if (delegate != null) {
                    // The caller receives the buildHexToken wrapping, not the raw operator token.
                    delegate.onSuccess(buildHexToken(context, accessToken));
                }
            } finally {
                resetRequesting();
            }
        }

        @Override
        public void onError(int code, String message) {
            try {
                notifyResult(code, message);
                if (delegate != null) {
                    delegate.onError(code, message);
                }
            } finally {
                resetRequesting();
            }
        }
    }

    /**
     * Handles operator replies for non-CMCC types. A "result" of 0 is success; any other value
     * becomes the error code.
     */
    class OperatorResponseCallback implements HttpUtil.ResponseCallBack {

        private OperatorInfo operatorInfo;
        private QuickPassTokenListener listener;

        public OperatorResponseCallback(OperatorInfo operatorInfo, QuickPassTokenListener listener) {
            this.operatorInfo = operatorInfo;
            this.listener = listener;
        }

        @Override
        public void onSuccess(String result) {
            // The timer has already reported TIME_OUT, so the late reply is ignored. Otherwise the
            // timer is cancelled before parsing so it cannot fire while the listener runs.
            if (timedOut) return;

            cancelTimeout();
            NetworkUtils.debugLog("getOperatorToken onSuccess:" + result);
            // For CTCC the token is the "data" string, so {"result":0,"data":"abc"} yields "abc".
            if (operatorInfo.isCtcc()) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int resultState = jsonObject.getInt("result");
                    if (resultState == 0) {
                        String accessCode = jsonObject.getString("data");
                        listener.onSuccess(accessCode);
                    } else {
                        reportError(listener, resultState, "Get CTCC token failed", NO_THROWABLE);
                    }
                } catch (JSONException e) {
                    reportError(listener, RESPONSE_UNEXCEPTED, "Get CTCC token failed", e);
                }
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    int resultCode = obj.getInt("result");
                    if (resultCode == 0) {
                        // Other types pass the whole reply JSON through bytesToHex as the token.
                        listener.onSuccess(NetworkUtils.bytesToHex(obj.toString()));
                    } else {
                        reportError(listener, resultCode, "Get CUCC token failed", NO_THROWABLE);
                    }
                } catch (JSONException e) {
                    reportError(listener, RESPONSE_UNEXCEPTED, "Get CUCC token failed", e);
                }
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            // There is no timedOut check here, but reportError drops the error if the timer has
            // already fired.
            cancelTimeout();
            reportError(listener, errorCode, errorMessage, NO_THROWABLE);
        }

    }

    /**
     * Built from the pre-data reply. "ot" and "url" are always required, and appKey and appId are
     * required for CMCC. A missing field throws JSONException, which requestPreCheck reports as
     * RESPONSE_UNEXCEPTED.
     */
    class OperatorInfo {
        private int operatorType;
        private String url;
        private String appId;
        private String appKey;
        private String token;

        public OperatorInfo(JSONObject data) throws JSONException {
            this.operatorType = data.getInt("ot");
            this.url = data.getString("url");
            this.token = data.optString("token");

            if (operatorType == OPERATOR_CMCC) {
                this.appKey = data.getString("appKey");
                this.appId = data.getString("appId");
            }

        }

        public boolean isCmcc() {
            return operatorType == OPERATOR_CMCC;
        }

        public boolean isCtcc() {
            return operatorType == OPERATOR_CTCC;
        }

        public boolean isCucc() {
            return operatorType == OPERATOR_CUCC;
        }

        @Override
        public String toString() {
            return "\n OperatorType:" + operatorType +
                    "\n OperatorUrl:" + url +
                    "\n cmKey:" + appKey +
                    "\n cmId:" + appId;
        }
    }

    private Context context;
    private AuthnHelper authnHelper;

    /**
     * Forwards the result first, then uploads a log with elapsed time, outcome, network type and
     * code. The upload sits in finally, so it runs even if the listener throws.
     */
    class ReportingTokenListener implements QuickPassTokenListener {
        private String appId;
        private String mobile;
        NetworkUtils.NetworkType networkType;
        volatile long startTime;
        private QuickPassTokenListener listener;

        ReportingTokenListener(String appId, String mobile, NetworkUtils.NetworkType networkType, QuickPassTokenListener listener) {
            this.appId = appId;
            this.mobile = mobile;
            this.networkType = networkType;
            // The clock starts after pre-data succeeds, so the logged duration covers only the
            // token stage.
            this.startTime = System.currentTimeMillis();
            this.listener = listener;
        }

        @Override
        public void onSuccess(String accessToken) {
            try {
                listener.onSuccess(accessToken);
            } finally {
                LogUploader.uploadLog(appId, mobile,
                        System.currentTimeMillis() - startTime, true, networkType.type,
                        ExecuteListener.SUCCESS_CODE, "message:" + "success");
            }
        }

        @Override
        public void onError(int code, String message) {
            try {
                listener.onError(code, message);
            } finally {
                LogUploader.uploadLog(appId, mobile,
                        System.currentTimeMillis() - startTime, false, networkType.type,
                        code, "message:" + message);

            }
        }
    }

    private void fetchOperatorToken(OperatorInfo operatorInfo, final QuickPassTokenListener listener) {
        NetworkUtils.debugLog("请求token:%s", operatorInfo.operatorType);

        notifyStep(ExecuteListener.Step.GET_TOKEN);

        if (operatorInfo.isCmcc()) {
            // Missing CMCC credentials end the request at once. The timer is cancelled first so it
            // cannot report a second error.
            if (TextUtils.isEmpty(operatorInfo.appKey) || TextUtils.isEmpty(operatorInfo.appId)) {
                cancelTimeout();
                reportError(listener, INPUT_ARGS_ERROR, "移动key和id参数为空", NO_THROWABLE);
                return;
            }
            authnHelper.getToken(operatorInfo.appId, operatorInfo.appKey, new TokenListener() {
                @Override
                public void onGetTokenComplete(JSONObject jsonObject) {
                    // A non-empty "token" means success. Otherwise resultCode and resultDesc
                    // become the error, falling back to RESPONSE_UNEXCEPTED and a fixed message
                    // when a field is absent or the reply is null.
                    if (timedOut) return;
                    cancelTimeout();
                    String message = null;
                    int resultCode = RESPONSE_UNEXCEPTED;
                    if (jsonObject != null) {
                        String accessCode = jsonObject.optString("token");
                        if (!TextUtils.isEmpty(accessCode)) {
                            listener.onSuccess(accessCode);
                            return;
                        }
                        resultCode = jsonObject.optInt("resultCode", RESPONSE_UNEXCEPTED);
                        message = jsonObject.optString("resultDesc", null);
                    }
                    reportError(listener, resultCode, message != null ? message : "Get CMCC token failed", NO_THROWABLE);
                }
            });
        } else {
            // When Wi-Fi is also on, the operator URL is fetched over the mobile network.
            if (mobileAndWifi) {
                fetchTokenOverMobileNet(operatorInfo, listener);
            } else {
                HttpUtil.doGetRequest(operatorInfo.url, new OperatorResponseCallback(operatorInfo, listener));
            }
        }
    }

    /**
     * Sends mobile, package name and envType "1" to the pre-data endpoint along with appId and
     * appKey.
     */
    private void requestPreCheck(final String appId, final String appKey, final String mobile, final QuickPassTokenListener listener) {

        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("packageName", context.getPackageName());
        params.put("envType", "1");
        HttpUtil.doUrsGetRequest(ServerUrl.PRE_DATA.getUrl(), appId, appKey, params, new HttpUtil.ResponseCallBack() {
            @Override
            public void onSuccess(String result) {
                if (timedOut) return;
                NetworkUtils.debugLog("result:%s", result);
                try {
                    JSONObject obj = new JSONObject(result);
                    int resultCode = obj.getInt("result");
                    // 201 means the server chose an operator; any other value is reported with the
                    // raw reply as the message. The timer is not cancelled here, so one timeout
                    // covers both requests.
                    if (resultCode == 201) {
                        notifyResult(ExecuteListener.SUCCESS_CODE, "success");
                        OperatorInfo opInfo = new OperatorInfo(obj);
                        // mobileAndWifi chooses the logged type: data plus Wi-Fi logs
                        // MOBILE_DATA_AND_WIFI, and data alone logs MOBILE_DATA_ONLY.
                        fetchOperatorToken(opInfo, new ReportingTokenListener(appId, mobile, mobileAndWifi ? NetworkUtils.NetworkType.MOBILE_DATA_AND_WIFI : NetworkUtils.NetworkType.MOBILE_DATA_ONLY, listener));
                    } else {
                        cancelTimeout();
                        reportError(listener, resultCode, result, NO_THROWABLE);
                    }
                } catch (Exception e) {
                    cancelTimeout();
                    reportError(listener, RESPONSE_UNEXCEPTED, "Get pre-data failed", e);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                NetworkUtils.debugLog("error:%s", errorMessage);
                cancelTimeout();
                reportError(listener, errorCode, errorMessage, NO_THROWABLE);
            }
        }, ServerUrl.EXTRA_INFO);

        NetworkUtils.debugLog("Req urs pre-check..");
    }

    /**
     * Arms a new one-shot Timer for this request. timedOut is set before onError, so callbacks
     * that check it afterwards stay silent.
     */
    private void startTimeout(final QuickPassTokenListener listener) {
        timeoutTimer = new Timer();
        timedOut = false;
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timedOut = true;
                if (listener != null) {
                    listener.onError(TIME_OUT, "请求超时");
                }
            }
        }, timeout);
    }

    /**
     * Every error path calls this, since Timer.cancel may be called more than once.
     */
    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
    }

    private void fetchTokenOverMobileNet(OperatorInfo operatorInfo, QuickPassTokenListener listener) {

        HttpUtil.doGetRequestByMobileNet(context, operatorInfo.url, new OperatorResponseCallback(operatorInfo, listener), null);
    }

    private void connectWifiForLegacy() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HttpUtil.connectWifi(context);
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This is the single exit for errors. It returns without calling anything when the listener is
     * null or the timer has fired. An empty message gets a default text, and a throwable's
     * toString is appended, so "Get pre-data failed" plus a JSONException becomes "Get pre-data
     * failed org.json.JSONException: ...".
     */
    private void reportError(QuickPassTokenListener listener, int code, String msg, Throwable tr) {
        if (listener == null || timedOut) return;
        if (TextUtils.isEmpty(msg)) {
            msg = "执行异常";
        }
        if (tr != null) {
            msg += " " + tr.toString();
        }
        listener.onError(code, msg);
    }

    private void resetRequesting() {
        requesting = false;
    }

    public static boolean debug;

    /**
     * The flag is static, so it applies to every instance.
     */
    public static void setDebug(boolean debug) {
        QuickPass.debug = debug;
    }

    /**
     * ServerUrl.baseUrl is static, so this affects every instance.
     */
    public static void setUrsHost(String host) {
        ServerUrl.baseUrl = host;
    }

    /**
     * Stores only the application context and passes that same context to AuthnHelper.
     */
    public QuickPass(Context context) {
        super();
        authnHelper = AuthnHelper.getInstance(context.getApplicationContext());
        this.context = context.getApplicationContext();
    }

    /**
     * Results arrive asynchronously on the listener, either as a hex-wrapped token or as an error
     * code with a message.
     */
    public void getToken(final String appId, final String appKey, final String mobile, final QuickPassTokenListener listener) {

        // A call made while another is pending returns without calling its listener.
        if (requesting) {
            NetworkUtils.debugLog("Requesting....");
            return;
        }
        // Cleared so that the validation errors below are not dropped because of a flag left over
        // from an earlier timed-out request.
        timedOut = false;

        notifyStep(ExecuteListener.Step.PRE_DATA);

        final TokenListenerWrapper wlistener = new TokenListenerWrapper(listener);

        //参数检查
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            // The error goes through wlistener, so both the ExecuteListener and the caller see
            // INPUT_ARGS_ERROR.
            reportError(wlistener, INPUT_ARGS_ERROR, "appId或appKey为空", NO_THROWABLE);
            return;
        }
        if (!NetworkUtils.isPhoneNumber(mobile)) {
            reportError(wlistener, INPUT_ARGS_ERROR, "输入手机号不合法，请检查后重新输入", NO_THROWABLE);
            return;
        }
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(context);
        mobileAndWifi = false;

        // UNKNOWN and MOBILE_WIFI_ONLY are rejected and logged with zero duration.
        // MOBILE_DATA_ONLY matches no case and continues with mobileAndWifi false.
        switch (networkType) {
            case UNKNOWN:
            case MOBILE_WIFI_ONLY:
                reportError(wlistener, ENV_UNSUPPORT, "当前网络不支持网关验证", NO_THROWABLE);
                LogUploader.uploadLog(appId, mobile, 0, false, networkType.type, ENV_UNSUPPORT, "Mobile data is off");
                return;
            case MOBILE_DATA_AND_WIFI:
                mobileAndWifi = true;
                break;
        }

        // Set only after all checks pass, right before the timer starts.
        requesting = true;

        startTimeout(wlistener);

        requestPreCheck(appId, appKey, mobile, wlistener);
    }

    /**
     * Takes effect at the next startTimeout and is passed to Timer.schedule as milliseconds.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * May be null, since notifyStep and notifyResult skip a null listener.
     */
    public void setExecuteListener(ExecuteListener executeListener) {
        this.executeListener = executeListener;
    }
}
