package com.solvalio.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solvalio.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "eMMa";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.4.1";
}
