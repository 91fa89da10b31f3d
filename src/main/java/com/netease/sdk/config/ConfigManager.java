package com.netease.sdk.config;

/**
 * Settings of the report module. ReportInfo takes the report's time stamp from here.
 */
public class ConfigManager {
    private static ConfigManager instance;

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /** The time stamp of a report: now, in milliseconds. */
    public long getTimestamp() {
        return System.currentTimeMillis();
    }
}
