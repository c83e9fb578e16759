package com.drararia.reader;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ayudu520.yudu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "drararia";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
  public static final float spalshTime = 2.0F;
  public static final String SPLASH_ID = "";
  public static final String BANNER_ID = "";
  public static final String HOST_URL = "http://www.reader-site.example/";
  public static final int guidCount = 0;
}
