package com.network.goodlookingpic;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.network.goodlookingpic";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyongbao";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.1.7";
  public static final String APP_BASE_URL = "https://api.example";
  public static final String MeiTuKey = "YOUR_MEITU_KEY";
  public static final String MeiTuSecret = "YOUR_MEITU_SECRET";
  public static final String PhotoDoMain = "https://photo-bucket.example/";
  public static final String productCode = "meiyan";
}
