package com.zallelin.nologin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zallelin.nologin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "default_login";
  public static final int VERSION_CODE = 103;
  public static final String VERSION_NAME = "3.9.9";
  public static final String app_type = "login";
}
