package com.netease.nis.quick_pass_libary;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.netease.nis.quick_pass_libary";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 18090301;
  public static final String VERSION_NAME = "1.0.4";
}
