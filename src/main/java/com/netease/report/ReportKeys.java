/*
 * Holds the string keys of a report's fields, one constant per field, each key being the
 * constant's name in lower case; the constants are in alphabetical order. The keys are plain
 * literals, so changing one renames that field in every report built with it.
 */
package com.netease.report;

/**
 * Names of the fields in a report (ReportInfo.toJson / toString).
 */
public class ReportKeys {
    public static final String APP_NAME = "app_name";
    public static final String APP_VERSION = "app_version";
    public static final String CARRIER = "carrier";
    public static final String CHANNEL = "channel";
    public static final String CHECK_RESULT = "check_result";
    public static final String CONNECT_COSTS = "connect_costs";
    public static final String COST_COUNT = "cost_count";
    public static final String COST_INFO = "cost_info";
    public static final String COUNTRY = "country";
    public static final String CURRENT_TIME = "current_time";
    public static final String DEVICE_ID = "device_id";
    public static final String DNS_CODE = "dns_code";
    public static final String DNS_COSTS = "dns_costs";
    public static final String DURATION_INFO = "duration_info";
    public static final String ERRCODE_COUNTS = "errcode_counts";
    public static final String ERROR_MESSAGE = "error_message";
    public static final String EXTRA_INFO = "extra_info";
    public static final String EXTRA_TAG_1 = "extra_tag_1";
    public static final String EXTRA_TAG_2 = "extra_tag_2";
    public static final String EXTRA_TAG_3 = "extra_tag_3";
    public static final String EXTRA_TAG_4 = "extra_tag_4";
    public static final String EXTRA_TAG_5 = "extra_tag_5";
    public static final String EXTRA_TAG_6 = "extra_tag_6";
    public static final String EXTRA_TAG_7 = "extra_tag_7";
    public static final String EXTRA_TAG_8 = "extra_tag_8";
    public static final String FAIL_COUNT = "fail_count";
    public static final String FAIL_LIST = "fail_list";
    public static final String HOST = "host";
    public static final String IP_COUNT = "ip_count";
    public static final String IP_LIST = "ip_list";
    public static final String NETWORK_TYPE = "network_type";
    public static final String NON_FAILED_COUNT = "non_failed_count";
    public static final String OS_VERSION = "os_version";
    public static final String PATH = "path";
    public static final String PID = "pid";
    public static final String REGION = "region";
    public static final String REQUEST_URL = "request_url";
    /**
     * retry_count and retry_times are separate keys; using one for the other fills a different
     * field.
     */
    public static final String RETRY_COUNT = "retry_count";
    public static final String RETRY_TIMES = "retry_times";
    /**
     * ret_code and status_code are also distinct keys, as are ret_code and ret_code_counts.
     */
    public static final String RET_CODE = "ret_code";
    public static final String RET_CODE_COUNTS = "ret_code_counts";
    public static final String SDK_VERSION = "sdk_version";
    public static final String SERVER_IP = "server_ip";
    public static final String SESSION_ID = "session_id";
    public static final String SINGLE_RATIO = "single_ratio";
    public static final String SLOW_COUNT = "slow_count";
    public static final String STATUS_CODE = "status_code";
    public static final String SUCCESS_COUNT = "success_count";
    public static final String SUCCESS_RATE = "success_rate";
    public static final String TIMESTAMP = "timestamp";
    public static final String TIME_COUNT_INFO = "time_count_info";
    public static final String TOTAL_COUNT = "total_count";
    public static final String UPLOAD_COUNT = "upload_count";
}
