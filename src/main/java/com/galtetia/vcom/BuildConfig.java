package com.galtetia.vcom;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galtetia.vcom";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "WecomProduction";
  public static final int VERSION_CODE = 64;
  public static final String VERSION_NAME = "2.0.29";
  public static final String FLAVOR_client = "Wecom";
  public static final String FLAVOR_server = "production";
  public static final int FLAVOR_TYPE = 1;
}
