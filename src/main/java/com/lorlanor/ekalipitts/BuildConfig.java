package com.lorlanor.ekalipitts;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.ked.ekalipi.foneka";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "prodFonekaAnnounce";
  public static final boolean IS_AMAZON = false;
  public static final int VERSION_CODE = 225;
  public static final String VERSION_NAME = "2.0.1";
}
