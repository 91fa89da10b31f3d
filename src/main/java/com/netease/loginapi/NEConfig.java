/*
 * Keeps URS settings as public static server fields, plus string and boolean entries in one
 * private preferences file reached through URSdk's context. Every preference access goes through
 * prefs(), so URSdk.attach must run first; otherwise getContext() returns null and the call fails.
 * Writes use apply, so they reach disk asynchronously, but later reads in the same process already
 * see them.
 */
package com.netease.loginapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.loginapi.expose.vo.LoginOptions;

/**
 * URS配置：服务器地址，以及保存在{@link URSdk#getContext()}的SharedPreferences中的初始化和登录信息
 */
public class NEConfig {
    /** http请求的服务器地址 */
    public static String HOST = "http://primary.api.example";
    /** https请求的服务器地址 */
    public static String HTTPS_HOST = "https://primary.api.example";
    /** 默认是否使用https */
    public static boolean HTTPS = true;

    /**
     * Name of the preferences file; the constants below are its keys.
     */
    private static final String PREFS = "urs_config";
    private static final String ID = "id";
    private static final String KEY = "key";
    private static final String SSN = "ssn";
    private static final String USER_NAME = "username";
    private static final String TOKEN = "token";
    private static final String FLAG_PASS = "flag_pass";
    private static final String ACCOUNT_TYPE = "account_type";
    private static final String OLD_INIT_DONE = "old_init_done";
    private static final String NEW_INIT_DONE = "new_init_done";

    private static SharedPreferences prefs() {
        return URSdk.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Putting a null value removes the key, so a later get returns null.
     */
    private static void put(String name, String value) {
        prefs().edit().putString(name, value).apply();
    }

    private static String get(String name) {
        // Keys that are absent read as null.
        return prefs().getString(name, null);
    }

    /**
     * Reads the public HTTPS field on each call, so assigning it at runtime takes effect here.
     */
    public static boolean https() {
        return HTTPS;
    }

    /** 清除登录信息（id、key保留） */
    public static void clearLoginData() {
        // The two init-done flags also survive.
        prefs().edit().remove(SSN).remove(USER_NAME).remove(TOKEN).remove(FLAG_PASS)
                .remove(ACCOUNT_TYPE).apply();
    }

    public static void setAccountType(LoginOptions.AccountType type) {
        // Stored by enum name, for example "EMAIL"; null clears the entry.
        put(ACCOUNT_TYPE, type == null ? null : type.name());
    }

    public static LoginOptions.AccountType getAccountType() {
        String type = get(ACCOUNT_TYPE);
        // valueOf throws IllegalArgumentException if the stored name is not a current AccountType
        // constant.
        return type == null ? null : LoginOptions.AccountType.valueOf(type);
    }

    public static void setSSN(String ssn) {
        put(SSN, ssn);
    }

    public static String getSSN() {
        return get(SSN);
    }

    public static void setUserName(String userName) {
        put(USER_NAME, userName);
    }

    public static String getUserName() {
        return get(USER_NAME);
    }

    public static void setToken(String token) {
        put(TOKEN, token);
    }

    public static String getToken() {
        return get(TOKEN);
    }

    public static void setFlagPass(String flagPass) {
        put(FLAG_PASS, flagPass);
    }

    public static String getFlagPass() {
        return get(FLAG_PASS);
    }

    public static void setId(String id) {
        put(ID, id);
    }

    public static String getId() {
        return get(ID);
    }

    public static void setKey(String key) {
        put(KEY, key);
    }

    public static String getKey() {
        return get(KEY);
    }

    /**
     * The init flags can only be set to true; nothing in this class clears them.
     */
    public static void oldInitDone() {
        prefs().edit().putBoolean(OLD_INIT_DONE, true).apply();
    }

    public static boolean isOldInitDone() {
        return prefs().getBoolean(OLD_INIT_DONE, false);
    }

    public static void newInitDone() {
        prefs().edit().putBoolean(NEW_INIT_DONE, true).apply();
    }

    public static boolean isNewInitDone() {
        return prefs().getBoolean(NEW_INIT_DONE, false);
    }
}
