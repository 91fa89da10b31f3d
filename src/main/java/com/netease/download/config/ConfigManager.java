package com.netease.download.config;

/**
 * Settings of the download module. NetUtil reads the oversea setting: "2" sends
 * the Host of an IP-address request to the overseas domain.
 */
public class ConfigManager {
    private static ConfigManager instance;
    private String oversea;

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public String getOversea() {
        return oversea;
    }

    public void setOversea(String oversea) {
        this.oversea = oversea;
    }
}
