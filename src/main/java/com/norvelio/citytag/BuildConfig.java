package com.norvelio.citytag;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "online.findmytag.r1";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Global";
  public static final int VERSION_CODE = 66;
  public static final String VERSION_NAME = "1.9.4";
}
